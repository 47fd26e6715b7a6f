// Stand-in for the object store GUI's Selector: holds the item chosen for display.
package torn.omea.gui.selectors;

public interface Selector<T> {
    T getSelectedItem();

    void setSelectedItem(T item);
}
