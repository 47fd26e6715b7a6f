package torn.editor.context;

import java.util.EventObject;

public class EditContextEvent extends EventObject {
    private final Object item;

    /**
     * The item is null for events about all items.
     */
    public EditContextEvent(EditContext source, Object item) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
        this.item = item;
    }

    public Object getItem() {
        return item;
    }
}
