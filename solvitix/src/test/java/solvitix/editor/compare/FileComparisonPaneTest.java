/*
 * Checks the side-by-side comparison pane: the line pairs its separator panel draws, the
 * difference fragments kept for each side, the gutter icons and button that copy differences into
 * a compared object, and where a changed line is tinted. Each pane test works on the event
 * dispatch thread through onEdt and reads its results back as short strings built by the pairs and
 * differences helpers. The last test drives ComparingEngine directly on lists of words.
 */
package solvitix.editor.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static solvitix.AppFixture.button;
import static solvitix.AppFixture.find;
import static solvitix.AppFixture.text;
import static torn.editor.TestSupport.onEdt;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

import solvitix.AppFixture;
import solvitix.gui.editor.CompareSeparatorPanel;
import solvitix.model.inspection.DocumentInspectionsSet;

import torn.editor.marker.CompareLineMarker;
import torn.editor.marker.CompareMarkPainter;
import torn.editor.syntax.TypedFragment;
import torn.omea.framework.core.OmeaObjectId;

public class FileComparisonPaneTest {
    @After
    public void disposeWindows() throws Exception {
        AppFixture.disposeWindows();
    }

    /**
     * Each difference as start-end:type.
     */
    private static String differences(DocumentInspectionsSet set) {
        StringBuilder b = new StringBuilder();
        for (TypedFragment f : set.getFragments(0, Integer.MAX_VALUE)) {
            // Separators go only between entries, so an empty set gives the empty string that some
            // assertions expect.
            b.append(b.length() == 0 ? "" : " ").append(f.getStartOffset()).append('-').append(f.getEndOffset()).append(':').append(f.getType());
        }
        return b.toString();
    }

    /**
     * Each separator pair as type:left mark/right mark.
     */
    private static String pairs(CompareSeparatorPanel separator) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < separator.getDiffMarkers().size(); i++) {
            List<CompareLineMarker> pair = separator.getDiffMarkers().get(i);
            // Both lists are read by one index; in each pair the left marker comes first and the
            // right marker second.
            b.append(i == 0 ? "" : " ").append(separator.getDiffTypes().get(i)).append(':')
                    .append(pair.get(0).getMark().getStartOffset()).append('-').append(pair.get(0).getMark().getEndOffset()).append('/')
                    .append(pair.get(1).getMark().getStartOffset()).append('-').append(pair.get(1).getMark().getEndOffset());
        }
        return b.toString();
    }

    @Test
    public void twoTextsAreComparedByLinesAndAgainByTokens() throws Exception {
        AppFixture app = new AppFixture();
        onEdt(() -> {
            FileComparisonPane pane = new FileComparisonPane(app.editor, "left", "one\n$a(x)\nthree", "right", "one\n$b(x)\nthree\nfour");
            pane.showInFrame();
            CompareSeparatorPanel separator = find(pane, CompareSeparatorPanel.class);
            // The changed second line is 4-10 on both sides with type 0; the right's extra line,
            // four, is 16-21 with type 2, facing an empty left mark at 16.
            assertEquals("0:4-10/4-10 2:16-16/16-21", pairs(separator));
            assertEquals("4-10:3", differences(pane.leftDifferences));
            // In the fragment sets the changed line has type 3 and the right-only line type 1.
            assertEquals("4-10:3 16-21:1", differences(pane.rightDifferences));
            Document right = separator.getDiffMarkers().get(0).get(1).getTextComponent().getDocument();
            assertSame(pane.rightDifferences, right.getDefaultRootElement().getAttributes().getAttribute("COMPARE_TOKENS"));
            // With two plain texts the copy button is disabled and no left gutter actions exist.
            assertFalse(button(pane, "Copy all differences").isEnabled());
            assertNull(pane.leftActions);

            // Each band joins the marked lines of both sides, in line heights, coloured as its lines.
            pane.validate();
            // h is one line height, so each band edge divided by it is a line index.
            int h = separator.getDiffMarkers().get(0).get(0).getTextComponent().modelToView(0).height;
            StringBuilder bands = new StringBuilder();
            for (List<CompareLineMarker> pair : separator.getDiffMarkers()) {
                for (CompareLineMarker marker : pair) {
                    CompareMarkPainter painter = (CompareMarkPainter) marker.getMarkPainter();
                    bands.append((int) painter.getTopPoint() / h).append((int) painter.getBottomPoint() / h);
                }
                bands.append(' ');
            }
            assertEquals("1212 3334 ", bands.toString());
            BufferedImage image = new BufferedImage(separator.getWidth(), separator.getHeight(), BufferedImage.TYPE_INT_RGB);
            separator.paint(image.createGraphics());
            Color changed = new Color(image.getRGB(separator.getWidth() / 2, h + h / 4));
            assertTrue(changed.toString(), changed.getBlue() > changed.getGreen());

            ((JComboBox<?>) find(pane, JComboBox.class)).setSelectedIndex(FileComparisonPane.COMPARE_BY_TOKENS);
            button(pane, "Compare again").doClick();
            // Comparing by tokens narrows the pair to $a against $b, offsets 4-6, because (x) now
            // matches.
            assertEquals("0:4-6/4-6 2:16-16/16-21", pairs(separator));
            assertEquals("4-6:3", differences(pane.leftDifferences));
            assertEquals("4-6:3 16-21:1", differences(pane.rightDifferences));
        });
    }

    @Test
    public void gutterIconsAndCopyAllChangeTheComparedObject() throws Exception {
        AppFixture app = new AppFixture();
        OmeaObjectId page = app.palio("page", "one\n2\nthree\nfour");
        onEdt(() -> {
            FileComparisonPane pane = new FileComparisonPane(app.editor, "stored", "one\ntwo\nthree", "page", page);
            pane.showInFrame();
            CompareSeparatorPanel separator = find(pane, CompareSeparatorPanel.class);
            Document right = app.editor.getDocumentSharingContext().getSharedDocument(page);
            // Left two (4-8) faces right 2 (4-6); four (12-17) exists only on the right and faces
            // an empty left mark at 14.
            assertEquals("0:4-8/4-6 2:14-14/12-17", pairs(separator));
            assertEquals(1, pane.leftActions.getIconList().size());
            assertEquals(1, pane.rightActions.getIconList().size());

            // The insert icon puts the left lines in place of the right ones.
            pane.leftActions.getIconList().get(0).actionExecute();
            // Only the changed line is replaced: two takes the place of 2, and four stays.
            assertEquals("one\ntwo\nthree\nfour", text(right));
            // The right-only line moved from 12-17 to 14-19 because two is two characters longer
            // than 2.
            assertEquals("2:14-14/14-19", pairs(separator));
            assertEquals("", differences(pane.leftDifferences));
            assertEquals(0, pane.leftActions.getIconList().size());
            assertTrue(app.editContext.isItemModified(page));

            // The delete icon removes right lines that the left text lacks.
            pane.rightActions.getIconList().get(0).actionExecute();
            assertEquals("one\ntwo\nthree", text(right));
            assertEquals("", pairs(separator));
            assertEquals(0, pane.rightActions.getIconList().size());

            // The right text's last line keeps the document's final newline.
            right.remove(8, 5);
            right.insertString(8, "3", null);
            pane.compareAgain();
            pane.leftActions.getIconList().get(0).actionExecute();
            assertEquals("one\ntwo\nthree", text(right));
            assertEquals("", pairs(separator));

            // An extra first line on the right gives a pair of 0-4 against an empty left mark at
            // 0.
            right.insertString(0, "new\n", null);
            pane.compareAgain();
            assertEquals("2:0-0/0-4", pairs(separator));
            button(pane, "Copy all differences").doClick();
            assertEquals("one\ntwo\nthree", text(right));
            assertEquals("", pairs(separator));
            assertEquals("", differences(pane.rightDifferences));

            // Typing the right line equal to the left one drops the difference on both sides.
            right.remove(6, 1);
            right.insertString(6, "X", null);
            pane.compareAgain();
            assertEquals("0:4-8/4-8", pairs(separator));
            // No compareAgain follows this edit, so the edit itself is what clears the pairs and
            // sets checked below.
            right.remove(6, 1);
            right.insertString(6, "o", null);
            assertEquals("", pairs(separator));
            assertEquals("", differences(pane.leftDifferences));
            assertEquals("", differences(pane.rightDifferences));
        });
    }

    @Test
    public void aChangedLinePaintedInPiecesIsTintedOnlyUnderItsText() throws Exception {
        AppFixture app = new AppFixture();
        onEdt(() -> {
            FileComparisonPane pane = new FileComparisonPane(app.editor, "left", "one\ntwo\nthree", "right", "one\ntwX\nthree");
            pane.showInFrame();
            pane.validate();
            JTextComponent right = find(pane, CompareSeparatorPanel.class).getDiffMarkers().get(0).get(1).getTextComponent();
            // The selection starts inside the changed line, which is then painted in three pieces.
            right.getCaret().setSelectionVisible(true);
            right.select(6, 7);
            BufferedImage image = new BufferedImage(right.getWidth(), right.getHeight(), BufferedImage.TYPE_INT_RGB);
            right.paint(image.createGraphics());
            // Offset 5 is w, before the selection; offset 7 is the newline right after the line's
            // text.
            Rectangle t = right.modelToView(5);
            Rectangle x = right.modelToView(7);
            int y = t.y + t.height / 2;
            Color tinted = new Color(image.getRGB(t.x + 1, y));
            assertTrue(tinted.toString(), tinted.getRed() > tinted.getGreen());
            // x.x - t.x spans w and X, so this point lies two characters past the end of the text,
            // where the tint must not reach.
            assertEquals(Color.WHITE, new Color(image.getRGB(x.x + (x.x - t.x), y)));
        });
    }

    /**
     * Each change as line0 line1 deleted inserted, of the words of a and b.
     */
    private static String changes(String a, String b, boolean reverse) {
        StringBuilder s = new StringBuilder();
        // Splitting the empty string gives one empty word, so an empty a is turned into zero words
        // for the case that inserts x into nothing.
        ComparingEngine.change c = new ComparingEngine(a.isEmpty() ? new Object[0] : a.split(" "), b.split(" ")).executeComparing(reverse);
        // The engine returns changes chained by link and ending in null, or null at once when the
        // lists are equal.
        for (; c != null; c = c.link) {
            s.append(s.length() == 0 ? "" : ", ").append(c.line0 + " " + c.line1 + " " + c.deleted + " " + c.inserted);
        }
        return s.toString();
    }

    @Test
    public void comparingEngineListsInsertionsDeletionsAndChanges() {
        assertEquals("", changes("a b", "a b", false));
        // line0 and line1 are where the change starts in a and in b: here b is inserted at index 1
        // of both.
        assertEquals("1 1 0 1", changes("a c", "a b c", false));
        assertEquals("1 1 1 0", changes("a b c", "a c", false));
        assertEquals("1 1 1 1", changes("a b c", "a x c", false));
        assertEquals("0 0 0 1", changes("", "x", false));
        // a is deleted at index 0; then, at index 3 of a and index 2 of b, d is deleted and x y
        // inserted.
        assertEquals("0 0 1 0, 3 2 1 2", changes("a b c d", "b c x y", false));
        // With reverse the same changes come back last to first.
        assertEquals("3 2 1 2, 0 0 1 0", changes("a b c d", "b c x y", true));
    }
}
