/*
 * Pairs adding a document listener with a handle that removes it, so the caller keeps one object
 * to undo the registration.
 */
package solvitix.util;

import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import torn.util.Disposable;

public class Disposal {
    /**
     * Adds the listener; disposing the result removes it again.
     */
    public static Disposable addDocumentListenerAndCreateDisposal(final Document document, final DocumentListener listener) {
        document.addDocumentListener(listener);
        return new Disposable() {
            public void dispose() {
                document.removeDocumentListener(listener);
            }
        };
    }
}
