/*
 * Receives EditContext's notices, one method per event; the single-item methods get an event
 * naming the item, and the all-items methods get one whose item is null.
 */
package torn.editor.context;

import java.util.EventListener;

public interface EditContextListener extends EventListener {
    public void itemModified(EditContextEvent e);

    public void changesSaved(EditContextEvent e);

    public void changesRevoked(EditContextEvent e);

    public void itemReloaded(EditContextEvent e);

    public void itemDeleted(EditContextEvent e);

    public void allChangesSaved(EditContextEvent e);

    public void allChangesRevoked(EditContextEvent e);

    public void allItemsReloaded(EditContextEvent e);
}
