package torn.editor.completion;

import javax.swing.Icon;

/**
 * One completion: how it is listed, and expand, which puts it into the document.
 */
public interface ExpansionOpportunity {
    /**
     * May be null. The default renderer then shows the text alone.
     */
    public Icon getIcon();

    public String getDescription();

    /**
     * Changes the document itself. The default pane hides the popup before calling it.
     */
    public void expand();
}
