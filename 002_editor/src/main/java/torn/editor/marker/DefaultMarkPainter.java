package torn.editor.marker;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Fills the mark with a light colour and outlines it, under the text.
 */
public class DefaultMarkPainter implements MarkPainter {
    private static final Color FILL_COLOR = new Color(224, 232, 255);
    private static final Color OUTLINE_COLOR = new Color(128, 144, 200);

    public void paintMark(Graphics graphics, Rectangle markBounds) {
        graphics.setColor(FILL_COLOR);
        graphics.fillRect(markBounds.x, markBounds.y, markBounds.width, markBounds.height);
        graphics.setColor(OUTLINE_COLOR);
        graphics.drawRect(markBounds.x, markBounds.y, markBounds.width - 1, markBounds.height - 1);
    }

    public boolean shouldBePaintingOverText() {
        return false;
    }
}
