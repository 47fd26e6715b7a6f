// Stand-in for the torn library's WeakCollection: holds its items weakly in a given collection.
package torn.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class WeakCollection {
    private final Collection<WeakReference<Object>> references;

    @SuppressWarnings("unchecked")
    public WeakCollection(Collection references) {
        this.references = references;
    }

    public void add(Object item) {
        references.add(new WeakReference<Object>(item));
    }

    /**
     * Iterates over the items that are still alive; references to collected items are dropped.
     */
    public Iterator iterator() {
        List<Object> live = new ArrayList<Object>();
        for (Iterator<WeakReference<Object>> i = references.iterator(); i.hasNext();) {
            Object item = i.next().get();
            if (item == null) {
                i.remove();
            } else {
                live.add(item);
            }
        }
        return live.iterator();
    }
}
