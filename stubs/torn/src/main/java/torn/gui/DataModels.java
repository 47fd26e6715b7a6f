// Stand-in for the torn library's DataModels.
package torn.gui;

import java.util.List;

import javax.swing.ListModel;

public class DataModels {
    /**
     * Returns a list model holding the items of the given list.
     */
    public static ListModel createListModel(List<?> list) {
        CollectionListModel model = new CollectionListModel();
        model.addAll(list);
        return model;
    }
}
