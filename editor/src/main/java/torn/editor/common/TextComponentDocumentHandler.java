/*
 * Keeps one DocumentListener attached to whatever document a text component holds. install adds it
 * to the current document and watches the component's "document" property; on each swap the
 * listener moves from the old document to the new one, then documentChanged runs. uninstall undoes
 * both. Subclasses supply the DocumentListener methods and documentChanged.
 */
package torn.editor.common;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Listens to the document of a text component, and keeps listening when the component is given
 * another document. After such a swap documentChanged is called.
 */
public abstract class TextComponentDocumentHandler implements DocumentListener {
    private final PropertyChangeListener documentPropertyHandler = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e) {
            // Either value may be null, when a component gains its first document or loses one.
            if (e.getOldValue() != null) {
                ((Document) e.getOldValue()).removeDocumentListener(TextComponentDocumentHandler.this);
            }
            if (e.getNewValue() != null) {
                ((Document) e.getNewValue()).addDocumentListener(TextComponentDocumentHandler.this);
            }
            // Runs after the move, so the subclass can already read the new document.
            documentChanged();
        }
    };

    public void install(JTextComponent component) {
        component.addPropertyChangeListener("document", documentPropertyHandler);
        Document document = component.getDocument();
        if (document != null) {
            document.addDocumentListener(this);
        }
    }

    public void uninstall(JTextComponent component) {
        component.removePropertyChangeListener("document", documentPropertyHandler);
        Document document = component.getDocument();
        if (document != null) {
            document.removeDocumentListener(this);
        }
    }

    public abstract void documentChanged();
}
