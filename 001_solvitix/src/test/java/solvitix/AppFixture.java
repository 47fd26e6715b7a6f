package solvitix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.function.BooleanSupplier;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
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
    public static final Preferences MISC = Preferences.getGlobalInstance().node("/gui/editor/misc");

    public final Session session = new Session(new SimplePool());
    public SemanticAnalyzer analyzer;
    public ObjectEditContext editContext;
    public ObjectContentEditor editor;
    public SemanticProblemsPane problems;

    public interface Task {
        void run() throws Exception;
    }

    public AppFixture() throws Exception {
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
        editor.getContentSelector().setSelectedItem(id);
        return (SyntaxDocument) editor.getEditor().getTextComponent().getDocument();
    }

    /**
     * Shows the editor with its status line and the problems pane in a frame.
     */
    public JFrame showWindow() throws Exception {
        JFrame[] frame = new JFrame[1];
        onEdt(() -> {
            frame[0] = new JFrame();
            frame[0].add(editor.getComponent());
            frame[0].add(problems, java.awt.BorderLayout.SOUTH);
            frame[0].setSize(700, 500);
            frame[0].setVisible(true);
        });
        waitFor(() -> frame[0].isShowing());
        return frame[0];
    }

    public static void disposeWindows() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    public static String text(Document d) throws Exception {
        return d.getText(0, d.getLength());
    }

    /**
     * The first component of the class in the tree below the container, depth first.
     */
    public static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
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

    /**
     * Runs the action bound to the key stroke, as a key press would.
     */
    public static void press(JComponent c, KeyStroke stroke) {
        c.getActionMap().get(c.getInputMap().get(stroke)).actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, null));
    }

    public static void onEdt(Task task) throws Exception {
        Throwable[] failure = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        } else if (failure[0] != null) {
            throw (Exception) failure[0];
        }
    }

    /**
     * Polls the condition on the event thread for up to five seconds and tells if it came true.
     */
    public static boolean waitFor(BooleanSupplier condition) throws Exception {
        boolean[] result = new boolean[1];
        for (int i = 0; i < 100 && !result[0]; i++) {
            onEdt(() -> result[0] = condition.getAsBoolean());
            if (!result[0]) {
                Thread.sleep(50);
            }
        }
        return result[0];
    }
}
