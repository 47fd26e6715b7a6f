/*
 * Tests the panes around the editor: the problems list and its double click, the status line's
 * caret, mode, buttons and highlighting slider, and the sharing of undo and line numbering between
 * editors of one object. Each test builds an AppFixture, shows it in a frame where painting or
 * windows matter, and does Swing work on the event thread, polling with waitFor for effects that
 * arrive later. Every window left open is disposed after each test.
 */
package solvitix.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static solvitix.AppFixture.button;
import static solvitix.AppFixture.find;
import static solvitix.AppFixture.text;
import static torn.editor.TestSupport.onEdt;
import static torn.editor.TestSupport.press;
import static torn.editor.TestSupport.waitFor;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

import pl.com.torn.jpalio.lang.highlighting.tokenizer.PalioTokenizer;

import solvitix.AppFixture;
import solvitix.editor.compare.FileComparisonPane;
import solvitix.editor.features.LineNumberingFeature;
import solvitix.project.Session;

import torn.editor.features.CaretPositionPane;
import torn.editor.syntax.SyntaxDocument;
import torn.omea.framework.core.OmeaObjectId;

public class EditorPanesTest {
    /**
     * Ctrl+Z and Ctrl+Shift+Z, sent to a text component with press.
     */
    private static final KeyStroke UNDO = KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK);
    private static final KeyStroke REDO = KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);

    @After
    public void disposeWindows() throws Exception {
        AppFixture.disposeWindows();
    }

    @Test
    public void doubleClickOnAProblemShowsItsObjectAtItsLineAndColumn() throws Exception {
        AppFixture app = new AppFixture();
        OmeaObjectId page = app.palio("page", "@a {  }\n$f(@a, @b");
        OmeaObjectId script = app.session.addObject("script", Session.GROOVY_TYPE, "def x");
        app.showWindow();
        JList<?> list = find(app.problems, JList.class);
        onEdt(() -> {
            app.show(page);
            List<String> shown = new ArrayList<String>();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                shown.add(list.getModel().getElementAt(i).toString());
            }
            assertEquals("[(2, 10) : missing ')' at end of text, (1, 4) : Empty block, (2, 8) : Variable @b is used only once]",
                    shown.toString());
            // A Groovy object has no model, so the Palio object's problems stay listed.
            app.show(script);
            list.setSelectedIndex(2);
            // A MOUSE_CLICKED event with click count 2 stands for the double click.
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
        });
        JTextComponent textComponent = app.editor.getEditor().getTextComponent();
        assertTrue(waitFor(() -> textComponent.getCaretPosition() == 15));
        assertSame(page, app.editor.getContentSelector().getSelectedItem());
    }

    /**
     * The status line follows the caret and the insert mode, and its Save, Revoke, Reload and
     * Compare buttons act on the object shown.
     */
    @Test
    public void statusLineShowsCaretAndModeAndActsOnTheShownObject() throws Exception {
        AppFixture app = new AppFixture();
        OmeaObjectId page = app.palio("page", "one\ntwo");
        OmeaObjectId other = app.palio("other", "");
        app.showWindow();
        JTextComponent textComponent = app.editor.getEditor().getTextComponent();
        EditorStatusLine line = find(app.editor.getComponent(), EditorStatusLine.class);
        JToolBar bar = find(line, JToolBar.class);
        onEdt(() -> {
            SyntaxDocument document = app.show(page);
            // Offset 6 is the third character of "two", which starts at 4, hence "2:3".
            textComponent.setCaretPosition(6);
            assertEquals("2:3", find(line, CaretPositionPane.class).getText());
            // The third component of the status line is the mode label; the Insert key toggles it
            // between INS and OVR.
            JLabel mode = (JLabel) line.getComponent(2);
            assertEquals("INS", mode.getText());
            press(textComponent, KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0));
            assertEquals("OVR", mode.getText());

            document.insertString(0, "x", null);
            button(bar, "Save").doClick();
            assertEquals("xone\ntwo", app.session.getContent(page));
            document.insertString(0, "y", null);
            // Revoke drops the y and returns to the saved "xone\ntwo".
            button(bar, "Revoke").doClick();
            assertEquals("xone\ntwo", text(document));
            app.session.setContent(page, "new");
            button(bar, "Reload").doClick();
            assertEquals("new", text(document));

            // The slider sets the shown object's level and shows the level of each object shown.
            JSlider slider = line.getHighlightingLevelSlider();
            slider.setValue(DocumentSharingContext.LEVEL_SYNTAX);
            assertSame(PalioTokenizer.class, document.getTokenizer().getClass());
            app.show(other);
            assertEquals(DocumentSharingContext.LEVEL_SEMANTIC, slider.getValue());
            app.show(page);
            assertEquals(DocumentSharingContext.LEVEL_SYNTAX, slider.getValue());
            // Compare opens its own frame, titled after the object and holding a
            // FileComparisonPane; the loop below polls all windows for it.
            button(bar, "Compare").doClick();
        });
        assertTrue(waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JFrame && ((JFrame) w).getTitle().equals("Compare stored with page")) {
                    return find((JFrame) w, FileComparisonPane.class) != null;
                }
            }
            return false;
        }));
    }

    /**
     * A cloned editor shares the document's undo history: an edit undone from the clone is redone
     * from the main editor. The line numbering gutter draws one number per line and widens as
     * lines are added.
     */
    @Test
    public void editorsOfOneObjectShareUndoAndNumberTheirLines() throws Exception {
        AppFixture app = new AppFixture();
        OmeaObjectId page = app.palio("page", "one");
        JTextComponent textComponent = app.editor.getEditor().getTextComponent();
        onEdt(() -> {
            SyntaxDocument document = app.show(page);
            ObjectContentEditor.TextEditor clone = app.editor.cloneEditor(new ArrayList<>(), true, true, Collections.emptyMap());
            app.editContext.setEditedItem(clone, page);
            document.insertString(3, "\ntwo", null);
            press(clone.getTextComponent(), UNDO);
            assertEquals("one", text(document));
            press(textComponent, REDO);
            assertEquals("one\ntwo", text(document));
            // The document now has three lines: one, two, three.
            document.insertString(7, "\nthree", null);
        });
        app.showWindow();
        onEdt(() -> {
            LineNumberingFeature numbers = find(app.editor.getEditor().getPane(), LineNumberingFeature.class);
            assertNotNull(numbers);
            BufferedImage image = new BufferedImage(numbers.getWidth(), numbers.getHeight(), BufferedImage.TYPE_INT_ARGB);
            numbers.paint(image.createGraphics());
            // Each of the three lines has its number beside it, and nothing is drawn below them.
            Element root = textComponent.getDocument().getDefaultRootElement();
            // After the loop, bottom is the pixel row just below the last line, in the gutter's
            // coordinates.
            int bottom = 0;
            for (int i = 0; i < root.getElementCount(); i++) {
                Rectangle r = textComponent.modelToView(root.getElement(i).getStartOffset());
                // modelToView gives the line's top in the text component's coordinates; converting
                // moves it into the gutter's.
                int top = SwingUtilities.convertPoint(textComponent, 0, r.y, numbers).y;
                bottom = top + r.height;
                assertTrue("line " + (i + 1), inked(image, top, bottom));
            }
            assertFalse(inked(image, bottom, image.getHeight()));

            int narrow = numbers.getPreferredSize().width;
            // Seven more newlines make ten lines, so the largest number has two digits and the
            // gutter's preferred width grows.
            textComponent.getDocument().insertString(0, "\n\n\n\n\n\n\n", null);
            assertTrue(numbers.getPreferredSize().width > narrow);
        });
    }

    /**
     * True when some pixel in rows fromY up to toY, clipped to the image, has nonzero alpha; the
     * ARGB image starts fully transparent, so only what the gutter painted counts.
     */
    private static boolean inked(BufferedImage image, int fromY, int toY) {
        for (int y = Math.max(0, fromY); y < Math.min(toY, image.getHeight()); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if ((image.getRGB(x, y) >>> 24) != 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
