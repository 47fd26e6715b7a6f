/*
 * Binds undo and redo keys on a text component to an UndoManager kept as a property of the
 * component's current document. The manager is created on first lookup and registered as the
 * document's undoable edit listener, so it records every later edit. install looks it up at once
 * and again whenever the document is replaced, so edits are recorded from the moment a document is
 * shown. The actions fetch the manager when they run, so they act on whichever document is shown
 * then.
 */
package solvitix.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

/**
 * Undo (Ctrl+Z) and redo (Ctrl+Shift+Z). The history belongs to the document, so all editors of
 * one document share it.
 */
public final class UndoRedoFeature {
    private static final KeyStroke UNDO = KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK);
    private static final KeyStroke REDO = KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK);

    private UndoRedoFeature() {
    }

    public static void install(final JTextComponent component) {
        getUndoManager(component.getDocument());
        component.addPropertyChangeListener("document", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                getUndoManager(component.getDocument());
            }
        });
        Action undo = new AbstractAction("Undo") {
            public void actionPerformed(ActionEvent e) {
                UndoManager m = getUndoManager(component.getDocument());
                // The check keeps an undo with nothing to undo from throwing CannotUndoException.
                if (m.canUndo()) {
                    m.undo();
                }
            }
        };
        Action redo = new AbstractAction("Redo") {
            public void actionPerformed(ActionEvent e) {
                UndoManager m = getUndoManager(component.getDocument());
                // Likewise, this check keeps an empty redo from throwing CannotRedoException.
                if (m.canRedo()) {
                    m.redo();
                }
            }
        };
        component.getInputMap().put(UNDO, undo);
        // The action object itself serves as its key in the action map.
        component.getActionMap().put(undo, undo);
        component.getInputMap().put(REDO, redo);
        component.getActionMap().put(redo, redo);
    }

    /**
     * Forgets the document's history.
     */
    public static void clear(Document document) {
        getUndoManager(document).discardAllEdits();
    }

    /**
     * The document's history, which starts with the first call.
     */
    static synchronized UndoManager getUndoManager(Document document) {
        // Synchronized so that two first calls for the same document cannot both create and
        // register a manager.
        UndoManager manager = (UndoManager) document.getProperty(UndoRedoFeature.class);
        if (manager == null) {
            manager = new UndoManager();
            document.putProperty(UndoRedoFeature.class, manager);
            document.addUndoableEditListener(manager);
        }
        return manager;
    }
}
