package solvitix.editor.features;

/**
 * Key of the text block collapsing feature in the feature preferences. No collapsing is built
 * yet, so the key only turns the feature off, as compare editors do.
 */
public final class TextBlockCollapsingFeature {
    /**
     * Holds no state and is never instantiated.
     */
    private TextBlockCollapsingFeature() {
    }
}
