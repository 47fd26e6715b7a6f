/*
 * Checks that a Marker driven by a word selector follows the caret of a text area, tells its
 * listeners of each new mark and places its painter as the area's first child over the marked
 * text. The second test paints the area into an image to check that a painter asked to stay under
 * the text leaves glyph pixels visible inside the mark. GUI calls go through onEdt, and marks that
 * change after a caret move are polled with waitFor.
 */
package torn.editor.marker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static torn.editor.TestSupport.onEdt;
import static torn.editor.TestSupport.waitFor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

import org.junit.After;
import org.junit.Test;

import torn.editor.TestSupport;
import torn.editor.common.Fragment;

public class MarkerTest {
    private JFrame frame;

    @After
    public void dispose() throws Exception {
        // The frame stays null when a test fails before showing anything.
        if (frame != null) {
            onEdt(frame::dispose);
        }
    }

    /**
     * Marks the word of letters around the caret.
     */
    private static final MarkAreaSelector WORD = (document, caret) -> {
        // Walks left while the preceding character is a letter and right while the next one is; in
        // "alpha beta\ngamma" a caret at 13 gives start 11 and end 16, so Fragment(11, 5), while a
        // caret with no letter on either side leaves start equal to end and yields null.
        try {
            String text = document.getText(0, document.getLength());
            int start = caret, end = caret;
            while (start > 0 && Character.isLetter(text.charAt(start - 1))) {
                start--;
            }
            while (end < text.length() && Character.isLetter(text.charAt(end))) {
                end++;
            }
            return start == end ? null : new Fragment(start, end - start);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    };

    @Test
    public void markFollowsTheCaretAndNotifiesListeners() throws Exception {
        final JTextArea area = new JTextArea("alpha beta\ngamma");
        frame = TestSupport.show(area, 300, 100);
        final Marker marker = new Marker(WORD, new DefaultMarkPainter());
        final AtomicInteger changes = new AtomicInteger();
        onEdt(() -> {
            // The caret is placed before install so that installing computes the first mark,
            // asserted at once; the listener comes only afterwards, so that first mark is not
            // counted.
            area.setCaretPosition(1);
            marker.install(area);
            marker.addChangeListener(e -> changes.incrementAndGet());
            assertEquals(new Fragment(0, 5), marker.getMark());
            // Offset 13 lies inside "gamma", which starts at 11; the new mark may arrive later,
            // hence the waitFor below.
            area.setCaretPosition(13);
        });
        assertTrue(waitFor(() -> new Fragment(11, 5).equals(marker.getMark())));
        onEdt(() -> {
            assertEquals(1, changes.get());
            // The painter, the text component's child, covers the marked word.
            assertEquals(area.modelToView(11).union(area.modelToView(16)), area.getComponent(0).getBounds());

            // Offset 7 lies inside "beta" at 6 to 10, so the mark becomes Fragment(6, 4) and the
            // count reaches two.
            area.setCaretPosition(7);
        });
        assertTrue(waitFor(() -> new Fragment(6, 4).equals(marker.getMark())));
        onEdt(() -> assertEquals(2, changes.get()));
    }

    @Test
    public void aMarkPaintedUnderTheTextHasTheTextOnTop() throws Exception {
        final JTextArea area = new JTextArea("alpha beta\ngamma");
        // An opaque text component would paint its background over the mark.
        area.setOpaque(false);
        frame = TestSupport.show(area, 300, 100);
        final MarkPainter under = new MarkPainter() {
            public void paintMark(Graphics g, Rectangle bounds) {
                g.setColor(Color.RED);
                g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
            }

            public boolean shouldBePaintingOverText() {
                return false;
            }
        };
        onEdt(() -> {
            area.setCaretPosition(13);
            new Marker(WORD, under).install(area);
            Rectangle mark = area.getComponent(0).getBounds();
            BufferedImage image = new BufferedImage(area.getWidth(), area.getHeight(), BufferedImage.TYPE_INT_RGB);
            area.paint(image.createGraphics());
            // Counts the pixels inside the mark that are not pure red; the fill covers the whole
            // rectangle, so only text drawn after it can make the count positive.
            int text = 0;
            for (int x = mark.x; x < mark.x + mark.width; x++) {
                for (int y = mark.y; y < mark.y + mark.height; y++) {
                    text += image.getRGB(x, y) == Color.RED.getRGB() ? 0 : 1;
                }
            }
            assertTrue(text > 0);
        });
    }
}
