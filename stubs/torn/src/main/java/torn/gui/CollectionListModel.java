// Stand-in for the torn library's CollectionListModel: a list model over a growable list.
package torn.gui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractListModel;

public class CollectionListModel extends AbstractListModel {
    private final List<Object> items = new ArrayList<Object>();

    public int getSize() {
        return items.size();
    }

    public Object getElementAt(int index) {
        return items.get(index);
    }

    public Object get(int index) {
        return items.get(index);
    }

    public void clear() {
        int size = items.size();
        if (size > 0) {
            items.clear();
            fireIntervalRemoved(this, 0, size - 1);
        }
    }

    public void addAll(Collection<?> c) {
        int start = items.size();
        if (!c.isEmpty()) {
            items.addAll(c);
            fireIntervalAdded(this, start, items.size() - 1);
        }
    }
}
