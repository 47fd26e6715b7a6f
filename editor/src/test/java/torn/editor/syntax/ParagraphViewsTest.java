/*
 * Tests the syntax pane's paragraph views: without wrapping, offsets survive a round trip through
 * modelToView and viewToModel and a tab widens to the next tab stop; with wrapping, a long line
 * breaks at a space. The last test captures System.out while calling ParagraphDisplayData.main and
 * checks the start of what it printed.
 */
package torn.editor.syntax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static torn.editor.TestSupport.onEdt;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.text.View;

import org.junit.After;
import org.junit.Test;

import torn.editor.TestSupport;

public class ParagraphViewsTest {
    private JFrame frame;

    @After
    public void dispose() throws Exception {
        if (frame != null) {
            onEdt(frame::dispose);
        }
    }

    @Test
    public void lineViewMapsOffsetsToPointsAndBack() throws Exception {
        final JEditorPane pane = TestSupport.syntaxPane(false);
        frame = TestSupport.show(pane, 300, 100);
        onEdt(() -> {
            // Offsets run a 0, b 1, tab 2, { 3, c 4, d 5, } 6, newline 7, so 10 is the z on the
            // second line.
            pane.setText("ab\t{cd}\nxyz");
            // Offset 2, the tab itself, is left out: within a token the JDK's rounding in
            // Utilities.getTabbedTextOffset ignores tab widths, so a hit there lands one further.
            for (int offset : new int[]{0, 1, 3, 4, 5, 6, 10}) {
                Rectangle r = pane.modelToView(offset);
                // Probing at the vertical middle of the caret rectangle keeps the point inside the
                // line.
                assertEquals(offset, pane.viewToModel(new Point(r.x, r.y + r.height / 2)));
            }
            // The tab reaches the next tab stop, eight spaces from the line's left edge.
            Rectangle start = pane.modelToView(0);
            Rectangle oneChar = pane.modelToView(1);
            // With a and b each one character width w wide, offset 3 after the tab must sit 8w
            // from the line start.
            assertEquals(8 * (oneChar.x - start.x), pane.modelToView(3).x - start.x);
            assertTrue(pane.modelToView(10).y > start.y);
        });
    }

    @Test
    public void wrappedViewBreaksALongLineAtWordBreaks() throws Exception {
        final JEditorPane pane = TestSupport.syntaxPane(true);
        // At 120 pixels the 45-character line cannot fit, so it has to wrap.
        frame = TestSupport.show(pane, 120, 200);
        onEdt(() -> {
            String text = "alpha beta gamma delta epsilon zeta eta theta";
            pane.setText(text);
            // Descends two levels from the UI's root view to the first paragraph's view, whose
            // preferred height spans several visual lines once wrapped.
            View view = pane.getUI().getRootView(pane).getView(0).getView(0);
            Rectangle first = pane.modelToView(0);
            assertTrue(view.getPreferredSpan(View.Y_AXIS) > first.height);
            assertTrue(pane.modelToView(text.length() - 1).y > first.y);
            // The second visual line starts at a word break.
            int second = pane.viewToModel(new Point(first.x, first.y + first.height + 1));
            assertTrue(second > 0 && second < text.length());
            assertTrue(text.charAt(second) == ' ' || text.charAt(second - 1) == ' ');
        });
    }

    @Test
    public void debugMainPrintsTheIssue134Line() {
        // System.out is restored in the finally block even if main throws, so later output reaches
        // the console again.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            ParagraphDisplayData.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(buffer.toString().startsWith("Debug information for issue 134.s.begin=42;"));
    }
}
