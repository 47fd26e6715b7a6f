package torn.editor.completion;

import java.util.List;

/**
 * The completions offered at one position, with a description shown above them.
 */
public class ExpansionInfo {
    /**
     * Public and not copied: the list is kept exactly as given.
     */
    public String description;
    public List<ExpansionOpportunity> opportunities;

    public ExpansionInfo(String description, List<ExpansionOpportunity> opportunities) {
        this.description = description;
        this.opportunities = opportunities;
    }
}
