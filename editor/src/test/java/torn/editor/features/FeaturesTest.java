/*
 * Tests two editing features on bare text areas, driven by key presses on the event thread. One
 * clones the caret's line with Ctrl+B and deletes it with Ctrl+Y; the other switches between
 * insert and overwrite mode with the Insert key and shows the mode in a label. The caret checks
 * pin the column the caret keeps when its line is copied or deleted.
 */
package torn.editor.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static torn.editor.TestSupport.onEdt;
import static torn.editor.TestSupport.press;

import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import org.junit.Test;

public class FeaturesTest {
    private static final KeyStroke CTRL_B = KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_DOWN_MASK);
    private static final KeyStroke CTRL_Y = KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_DOWN_MASK);

    /**
     * Builds a text area with the caret at the given offset, which the bound actions act on.
     */
    private static JTextArea area(String text, int caret) {
        JTextArea area = new JTextArea(text);
        area.setCaretPosition(caret);
        return area;
    }

    @Test
    public void ctrlBClonesAndCtrlYDeletesTheCaretsLine() throws Exception {
        onEdt(() -> {
            // Offset 5 is column 1 of the line two.
            JTextArea area = area("one\ntwo\nthree", 5);
            new LineAtCursorClonerOrDeleter().install(area);
            press(area, CTRL_B);
            assertEquals("one\ntwo\ntwo\nthree", area.getText());

            // The caret followed the copy down a line; deleting it leaves the caret's column on the
            // line that takes its place.
            press(area, CTRL_Y);
            assertEquals("one\ntwo\nthree", area.getText());
            // 9 is column 1 of three, which now starts at offset 8.
            assertEquals(9, area.getCaretPosition());

            // Deleting the last line moves the caret up to column 1 of two, which is offset 5.
            press(area, CTRL_Y);
            assertEquals("one\ntwo", area.getText());
            assertEquals(5, area.getCaretPosition());

            area = area("only", 2);
            new LineAtCursorClonerOrDeleter().install(area);
            press(area, CTRL_Y);
            assertEquals("", area.getText());
        });
    }

    @Test
    public void ctrlYLeavesTheCaretAtMostAtTheEndOfTheLineThatTakesItsPlace() throws Exception {
        onEdt(() -> {
            // A middle line above a shorter last line.
            JTextArea area = area("one\nthree\nab", 9);
            new LineAtCursorClonerOrDeleter().install(area);
            // Offset 9 is column 5, the end of three; ab has only two characters, so the caret
            // stops at its end, 4 + 2 = 6.
            press(area, CTRL_Y);
            assertEquals("one\nab", area.getText());
            assertEquals(6, area.getCaretPosition());

            // The last line below a shorter one.
            area = area("ab\nthree", 8);
            new LineAtCursorClonerOrDeleter().install(area);
            // Offset 8 is the end of three; after that line is deleted, the caret lands at the end
            // of ab, offset 2.
            press(area, CTRL_Y);
            assertEquals("ab", area.getText());
            assertEquals(2, area.getCaretPosition());
        });
    }

    @Test
    public void uninstallUnbindsCtrlBAndCtrlY() throws Exception {
        onEdt(() -> {
            JTextArea area = area("one\ntwo", 5);
            LineAtCursorClonerOrDeleter cloner = new LineAtCursorClonerOrDeleter();
            cloner.install(area);
            cloner.uninstall(area);
            assertNull(area.getInputMap().get(CTRL_B));
            assertNull(area.getInputMap().get(CTRL_Y));
        });
    }

    @Test
    public void overwriteModeReplacesTheNextCharacterButNotTheLineEnd() throws Exception {
        onEdt(() -> {
            JTextArea area = area("abc\nde", 1);
            TextInsertionModeSwitch modeSwitch = new TextInsertionModeSwitch(area);
            JLabel label = modeSwitch.createLabelComponent();
            assertEquals("INS", label.getText());
            // Insert flips the mode, and the label text follows it.
            press(area, KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
            assertEquals("OVR", label.getText());
            // In overwrite mode the typed x replaces b, the character after caret 1.
            press(area, KeyStroke.getKeyStroke('x'));
            assertEquals("axc\nde", area.getText());
            area.setCaretPosition(3);
            // Caret 3 sits before the line end, which overwrite mode keeps, so y is inserted
            // instead.
            press(area, KeyStroke.getKeyStroke('y'));
            assertEquals("axcy\nde", area.getText());

            // A second Insert returns to insert mode, so z is added in front of the text.
            press(area, KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
            area.setCaretPosition(0);
            press(area, KeyStroke.getKeyStroke('z'));
            assertEquals("zaxcy\nde", area.getText());
        });
    }
}
