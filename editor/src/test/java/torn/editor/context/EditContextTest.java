/*
 * Checks how an edit context reports item changes to its listeners. The listener is a dynamic
 * proxy that records, for each listener method called, its name and the item of its event, so
 * every event kind is logged without naming the methods. The store is stubbed so that it can fail
 * on demand.
 */
package torn.editor.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EditContextTest {
    @Test
    public void onlyTheFirstChangeAfterASaveIsReported() throws Exception {
        final List<String> events = new ArrayList<String>();
        final boolean[] failStore = new boolean[1];
        EditContext context = new EditContext() {
            public void setEditedItem(Object editor, Object item) {
            }

            protected void store(Object item) throws StorageException {
                if (failStore[0]) {
                    throw new StorageException("read only", null);
                }
            }
        };
        context.addEditContextListener((EditContextListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{EditContextListener.class},
                (proxy, method, args) -> {
                    events.add(method.getName() + " " + ((EditContextEvent) args[0]).getItem());
                    return null;
                }));
        // The repeated change to a is not reported because a is already modified; after the save,
        // a new change to a is reported again.
        context.itemModified("a");
        context.itemModified("a");
        context.itemModified("b");
        context.save("a");
        context.itemModified("a");
        failStore[0] = true;
        // A failed store leaves a modified and sends no changesSaved event.
        assertThrows(StorageException.class, () -> context.save("a"));
        assertTrue(context.isItemModified("a"));
        context.revokeAll();
        assertEquals("[itemModified a, itemModified b, changesSaved a, itemModified a, allChangesRevoked null]", events.toString());
        assertFalse(context.isItemModified("b"));
    }
}
