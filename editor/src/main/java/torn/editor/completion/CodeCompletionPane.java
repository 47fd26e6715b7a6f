package torn.editor.completion;

import java.util.List;

import javax.swing.JComponent;

/**
 * The content of the completion popup. The manager calls the selection methods by name.
 */
public interface CodeCompletionPane {
    /**
     * The component the popup shows.
     */
    public JComponent getComponent();

    public void setContent(String description, List<ExpansionOpportunity> opportunities);

    public void moveSelectionUp();

    public void moveSelectionDown();

    /**
     * Expands the selected item. With no selection, nothing happens.
     */
    public void acceptSelectedItem();
}
