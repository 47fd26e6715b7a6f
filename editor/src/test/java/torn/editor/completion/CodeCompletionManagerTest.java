/*
 * Drives a code completion manager on a shown text area through key presses on the event thread. A
 * stub expansion manager offers two word opportunities and puts the caret position in its
 * description. The test opens the list with Ctrl+Space, picks an entry with Down and Enter, and
 * closes the list with Escape. It also checks that a null answer from the expansion manager opens
 * nothing.
 */
package torn.editor.completion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static torn.editor.TestSupport.onEdt;
import static torn.editor.TestSupport.press;

import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;

import org.junit.After;
import org.junit.Test;

import torn.editor.TestSupport;

public class CodeCompletionManagerTest {
    private JFrame frame;

    /**
     * A test may leave a shown frame behind, and it is disposed on the event thread.
     */
    @After
    public void dispose() throws Exception {
        if (frame != null) {
            onEdt(frame::dispose);
        }
    }

    /**
     * Inserts its word at the caret.
     */
    private static ExpansionOpportunity word(final JTextArea area, final String word) {
        // Expand inserts the word at the caret position current when it is called, and a bad
        // location is rethrown unchecked.
        return new ExpansionOpportunity() {
            public Icon getIcon() {
                return null;
            }

            public String getDescription() {
                return word;
            }

            public void expand() {
                try {
                    area.getDocument().insertString(area.getCaretPosition(), word, null);
                } catch (BadLocationException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    @Test
    public void ctrlSpaceListsTheOpportunitiesAndEnterExpandsTheSelectedOne() throws Exception {
        final JTextArea area = new JTextArea("x = ");
        // The area is put in a shown frame because the test checks that the completion pane is
        // showing.
        frame = TestSupport.show(area, 300, 100);
        final DefaultCodeCompletionPane[] pane = new DefaultCodeCompletionPane[1];
        onEdt(() -> {
            area.setCaretPosition(4);
            final CodeCompletionManager manager = new CodeCompletionManager(area, (document, position) ->
                    new ExpansionInfo("Values at " + position, Arrays.asList(word(area, "first"), word(area, "second")))) {
                // Keeps the pane the manager builds so the assertions can read its description and
                // list.
                protected CodeCompletionPane createCodeCompletionPane() {
                    return pane[0] = (DefaultCodeCompletionPane) super.createCodeCompletionPane();
                }
            };
            press(area, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK));
            assertTrue(manager.isActivated());
            assertTrue(pane[0].isShowing());
            assertEquals("Values at 4", pane[0].description.getText());
            assertEquals(2, pane[0].list.getModel().getSize());
            assertEquals("second", ((ExpansionOpportunity) pane[0].list.getModel().getElementAt(1)).getDescription());

            // Down then Enter expands second, so the list is expected to start with its first
            // entry selected; second goes in at caret 4, right after x = .
            press(area, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));
            press(area, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
            assertEquals("x = second", area.getText());
            assertFalse(manager.isActivated());

            // With the popup hidden, Enter breaks the line as usual.
            press(area, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
            assertEquals("x = second\n", area.getText());

            press(area, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK));
            assertTrue(manager.isActivated());
            press(area, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
            assertFalse(manager.isActivated());
            assertFalse(pane[0].isShowing());

            // An expansion manager that answers null leaves nothing to list, and Ctrl+Space is
            // then expected not to activate.
            manager.setExpansionManager((document, position) -> null);
            press(area, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_DOWN_MASK));
            assertFalse(manager.isActivated());
        });
    }
}
