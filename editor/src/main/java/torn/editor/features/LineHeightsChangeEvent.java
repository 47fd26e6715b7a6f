package torn.editor.features;

import java.util.EventObject;

/**
 * Tells that the lines of a text component, or their heights, have changed.
 */
public class LineHeightsChangeEvent extends EventObject {
    /**
     * The source is always the LineHeights that fired, never the text component.
     */
    public LineHeightsChangeEvent(LineHeights source) {
        super(source);
    }
}
