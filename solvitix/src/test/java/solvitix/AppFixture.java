package solvitix;

import static torn.editor.TestSupport.onEdt;
import static torn.editor.TestSupport.waitFor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.text.Document;

import solvitix.editor.ObjectContentEditor;
import solvitix.editor.ObjectEditContext;
import solvitix.editor.SemanticProblemsPane;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.project.Session;

import torn.editor.syntax.SyntaxDocument;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.prefs.Preferences;

/**
 * The program's parts joined as Main joins them, over a fresh in-memory store, with helpers to
 * drive them on the event thread.
 */
public final class AppFixture {
    /**
     * Taken from the global instance, so shared by every fixture; a test that changes a value here
     * restores it after.
     */
    public static final Preferences MISC = Preferences.getGlobalInstance().node("/gui/editor/misc");

    public final Session session = new Session(new SimplePool());
    public SemanticAnalyzer analyzer;
    public ObjectEditContext editContext;
    public ObjectContentEditor editor;
    public SemanticProblemsPane problems;

    public AppFixture() throws Exception {
        // Built on the event thread in this order, each part taking the ones made before it.
        onEdt(() -> {
            analyzer = new SemanticAnalyzer(session);
            editContext = new ObjectEditContext(session);
            editor = new ObjectContentEditor(session, editContext, analyzer);
            problems = new SemanticProblemsPane(session, editContext, editor, analyzer);
        });
    }

    public OmeaObjectId palio(String name, String text) {
        return session.addObject(name, Session.PALIO_TYPE, text);
    }

    /**
     * Shows the object in the main editor, as the object list does, and returns its document.
     */
    public SyntaxDocument show(OmeaObjectId id) {
        // Selecting the item is what shows it; the document is then read from the main editor.
        editor.getContentSelector().setSelectedItem(id);
        return (SyntaxDocument) editor.getEditor().getTextComponent().getDocument();
    }

    /**
     * Shows the editor with its status line and the problems pane in a frame.
     */
    public JFrame showWindow() throws Exception {
        // One-element array so the lambda can hand the frame out.
        JFrame[] frame = new JFrame[1];
        onEdt(() -> {
            frame[0] = new JFrame();
            frame[0].add(editor.getComponent());
            frame[0].add(problems, java.awt.BorderLayout.SOUTH);
            frame[0].setSize(700, 500);
            frame[0].setVisible(true);
        });
        // setVisible runs on the event thread, so wait until the frame really shows.
        waitFor(() -> frame[0].isShowing());
        return frame[0];
    }

    public static void disposeWindows() throws Exception {
        onEdt(() -> {
            // Disposes every window in the JVM, not only this fixture's.
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    public static String text(Document d) throws Exception {
        return d.getText(0, d.getLength());
    }

    /**
     * The first button with the text in the tree below the container, depth first.
     */
    public static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            // A match is returned before its own children are searched; the text must not be null.
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            AbstractButton found = child instanceof Container ? button((Container) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The first component of the class in the tree below the container, depth first.
     */
    public static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            // Matches subclasses too, and a match is not searched inside.
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            T found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
