// Stand-in for the torn library's PopupPane: shows a component in a borderless window owned by
// the owner's window.
package torn.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class PopupPane {
    private final Component owner;
    private final Component content;
    private JWindow window;
    private boolean focusOnShow = true;

    public PopupPane(Component owner, Component content) {
        this.owner = owner;
        this.content = content;
    }

    /**
     * With false the popup window never takes the focus, so typing goes on in the owner.
     */
    public void setFocusOnShow(boolean focusOnShow) {
        this.focusOnShow = focusOnShow;
    }

    /**
     * Shows the popup with its top left corner at the given screen coordinates.
     */
    public void show(int x, int y) {
        if (window == null) {
            Window ownerWindow = SwingUtilities.getWindowAncestor(owner);
            window = new JWindow(ownerWindow);
            window.getContentPane().add(content, BorderLayout.CENTER);
        }
        window.setFocusableWindowState(focusOnShow);
        window.pack();
        window.setLocation(x, y);
        window.setVisible(true);
    }

    public void hide() {
        if (window != null) {
            window.setVisible(false);
        }
    }

    public boolean isVisible() {
        return window != null && window.isVisible();
    }
}
