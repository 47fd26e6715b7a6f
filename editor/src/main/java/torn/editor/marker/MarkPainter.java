package torn.editor.marker;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Paints a mark into the given bounds.
 */
public interface MarkPainter {
    /**
     * Marker passes bounds at origin 0,0, sized to the mark, in the Painter component's own space.
     */
    public void paintMark(Graphics graphics, Rectangle markBounds);

    /**
     * When false the text is painted again over the mark.
     */
    public boolean shouldBePaintingOverText();
}
