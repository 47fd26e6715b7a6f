package solvitix.model;

/**
 * A finding of an inspection about one model element.
 */
public interface InspectionResult {
    /**
     * Each kind of finding reports its text through this method.
     */
    public String getMessage();
}
