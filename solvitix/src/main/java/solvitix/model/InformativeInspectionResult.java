package solvitix.model;

/**
 * A finding that informs and does not make the text wrong.
 */
public class InformativeInspectionResult implements InspectionResult {
    /**
     * Kept as given; null is not rejected.
     */
    private final String message;

    public InformativeInspectionResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
