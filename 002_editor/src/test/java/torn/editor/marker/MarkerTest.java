package torn.editor.marker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static torn.editor.TestSupport.onEdt;
import static torn.editor.TestSupport.waitFor;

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
        if (frame != null) {
            onEdt(frame::dispose);
        }
    }

    /**
     * Marks the word of letters around the caret.
     */
    private static final MarkAreaSelector WORD = (document, caret) -> {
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
            area.setCaretPosition(1);
            marker.install(area);
            marker.addChangeListener(e -> changes.incrementAndGet());
            assertEquals(new Fragment(0, 5), marker.getMark());
            area.setCaretPosition(13);
        });
        assertTrue(waitFor(() -> new Fragment(11, 5).equals(marker.getMark())));
        onEdt(() -> {
            assertEquals(1, changes.get());
            // The painter, the text component's child, covers the marked word.
            assertEquals(area.modelToView(11).union(area.modelToView(16)), area.getComponent(0).getBounds());

            area.setCaretPosition(7);
        });
        assertTrue(waitFor(() -> new Fragment(6, 4).equals(marker.getMark())));
        onEdt(() -> assertEquals(2, changes.get()));
    }
}
