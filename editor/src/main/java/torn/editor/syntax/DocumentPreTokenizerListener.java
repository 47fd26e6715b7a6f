package torn.editor.syntax;

import javax.swing.event.DocumentEvent;

/**
 * Told of an insert or removal before the document rebuilds its tokens and notifies its
 * document listeners.
 */
public interface DocumentPreTokenizerListener {
    /**
     * There is no method for change events; only inserts and removals are reported.
     */
    public void insertUpdate(DocumentEvent e);

    public void removeUpdate(DocumentEvent e);
}
