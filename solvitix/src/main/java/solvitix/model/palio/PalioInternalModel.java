package solvitix.model.palio;

import java.util.List;

import org.antlr.runtime.RecognitionException;

/**
 * The root of a Palio object's model: the whole text, its top-level elements and the syntax
 * errors found in it.
 */
public class PalioInternalModel extends PalioModelElement {
    private final String text;
    private final List<RecognitionException> errorList;

    /**
     * Text must not be null; the error list is kept as given.
     */
    public PalioInternalModel(String text, List<RecognitionException> errorList) {
        this.text = text;
        this.errorList = errorList;
        // The root spans the whole text, e.g. 0..7 for seven characters.
        setElementBounds(0, text.length());
    }

    public String getText() {
        return text;
    }

    public List<RecognitionException> getErrorList() {
        return errorList;
    }
}
