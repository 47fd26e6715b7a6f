package torn.editor.context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import torn.util.EventDispatcher;
import torn.util.ListenerList;

/**
 * Keeps track of the edited items that hold unsaved changes and tells listeners when an item is
 * first modified, saved, revoked, reloaded or deleted. Subclasses load items into editors and
 * store them.
 */
public abstract class EditContext {
    private final ListenerList listeners = new ListenerList();
    /**
     * Items are matched by their equals and hashCode.
     */
    private final Set<Object> modifiedItems = new HashSet<Object>();
    /**
     * Set while listeners are told of an event. Changes they make then, such as reloading a
     * document, do not count as modifications.
     */
    private boolean notifying;

    public void addEditContextListener(EditContextListener listener) {
        listeners.add(listener);
    }

    public void removeEditContextListener(EditContextListener listener) {
        listeners.remove(listener);
    }

    public boolean isItemModified(Object item) {
        return modifiedItems.contains(item);
    }

    /**
     * Shows the item in the editor.
     */
    public abstract void setEditedItem(Object editor, Object item) throws StorageException;

    /**
     * Writes the item's edited content to its storage.
     */
    protected abstract void store(Object item) throws StorageException;

    /**
     * Called on every change of an item; only the first change after a save or revoke is passed
     * on to listeners.
     */
    public void itemModified(Object item) {
        // add() returns false for an item that is already modified, so repeat changes fire
        // nothing.
        if (!notifying && modifiedItems.add(item)) {
            fire(item, new EventDispatcher() {
                public void dispatch(Object l, Object e) {
                    ((EditContextListener) l).itemModified((EditContextEvent) e);
                }
            });
        }
    }

    public void save(Object item) throws StorageException {
        // If store throws, the item stays modified and no event fires.
        store(item);
        modifiedItems.remove(item);
        fire(item, new EventDispatcher() {
            public void dispatch(Object l, Object e) {
                ((EditContextListener) l).changesSaved((EditContextEvent) e);
            }
        });
    }

    /**
     * Puts the item's stored content back; called for each item a revoke undoes, before listeners
     * are told.
     */
    protected void restore(Object item) {
    }

    public void revoke(Object item) {
        // Runs before the item is removed from the set, so any modification reported while
        // restoring is dropped.
        restore(item);
        modifiedItems.remove(item);
        fire(item, new EventDispatcher() {
            public void dispatch(Object l, Object e) {
                ((EditContextListener) l).changesRevoked((EditContextEvent) e);
            }
        });
    }

    /**
     * Tells listeners that the stored content of the item may have changed.
     */
    public void reload(Object item) {
        fire(item, new EventDispatcher() {
            public void dispatch(Object l, Object e) {
                ((EditContextListener) l).itemReloaded((EditContextEvent) e);
            }
        });
    }

    /**
     * Tells listeners that the item was deleted from its storage.
     */
    public void itemDeleted(Object item) {
        // Removed even when the item was not modified.
        modifiedItems.remove(item);
        fire(item, new EventDispatcher() {
            public void dispatch(Object l, Object e) {
                ((EditContextListener) l).itemDeleted((EditContextEvent) e);
            }
        });
    }

    public void saveAll() throws StorageException {
        // Iterates over a copy because the loop removes from the set. If a store throws, items
        // already stored stay cleared, the rest stay modified, and allChangesSaved is not fired.
        for (Object item : new ArrayList<Object>(modifiedItems)) {
            store(item);
            modifiedItems.remove(item);
        }
        fire(null, new EventDispatcher() {
            public void dispatch(Object l, Object e) {
                ((EditContextListener) l).allChangesSaved((EditContextEvent) e);
            }
        });
    }

    public void revokeAll() {
        for (Object item : new ArrayList<Object>(modifiedItems)) {
            restore(item);
        }
        // Cleared only after every restore, so modifications reported during restore are dropped
        // too.
        modifiedItems.clear();
        fire(null, new EventDispatcher() {
            public void dispatch(Object l, Object e) {
                ((EditContextListener) l).allChangesRevoked((EditContextEvent) e);
            }
        });
    }

    public void reloadAll() {
        fire(null, new EventDispatcher() {
            public void dispatch(Object l, Object e) {
                ((EditContextListener) l).allItemsReloaded((EditContextEvent) e);
            }
        });
    }

    private void fire(Object item, EventDispatcher dispatcher) {
        // The previous value is kept so that a nested fire does not clear the flag for the outer
        // one.
        boolean wasNotifying = notifying;
        notifying = true;
        try {
            // All listeners receive the same event object.
            listeners.dispatchEvent(dispatcher, new EditContextEvent(this, item));
        } finally {
            notifying = wasNotifying;
        }
    }
}
