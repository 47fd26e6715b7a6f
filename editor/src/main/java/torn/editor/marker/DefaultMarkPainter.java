package torn.editor.marker;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Tints the mark with a see-through fill and outlines it, over the text. A painter under the text
 * would need Marker to paint the text again, and that does not work on an opaque text component.
 */
public class DefaultMarkPainter implements MarkPainter {
    private static final Color FILL_COLOR = new Color(64, 96, 255, 40);
    private static final Color OUTLINE_COLOR = new Color(128, 144, 200);

    public void paintMark(Graphics graphics, Rectangle markBounds) {
        graphics.setColor(FILL_COLOR);
        graphics.fillRect(markBounds.x, markBounds.y, markBounds.width, markBounds.height);
        graphics.setColor(OUTLINE_COLOR);
        // width - 1 and height - 1 keep the outline inside the bounds, since drawRect covers one
        // extra pixel. Example: 100 by 16 outlines columns 0 to 99.
        graphics.drawRect(markBounds.x, markBounds.y, markBounds.width - 1, markBounds.height - 1);
    }

    public boolean shouldBePaintingOverText() {
        return true;
    }
}
