package torn.editor.completion;

import javax.swing.text.Document;

/**
 * Supplies the completions for a position of a document, or null when there are none.
 */
public interface ExpansionManager {
    /**
     * Position is an offset into the given document.
     */
    public ExpansionInfo getExpansionInfo(Document document, int position);
}
