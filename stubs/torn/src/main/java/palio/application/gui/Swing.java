// Stand-in for the application library's Swing helpers.
package palio.application.gui;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JToolBar;

public class Swing {
    /**
     * A tool bar holding the given actions and components; a null entry adds a separator.
     */
    public static JToolBar toolBar(boolean floatable, Object[] actions) {
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(floatable);
        for (Object action : actions) {
            if (action == null) {
                toolBar.addSeparator();
            } else if (action instanceof Action) {
                toolBar.add((Action) action);
            } else {
                toolBar.add((Component) action);
            }
        }
        return toolBar;
    }
}
