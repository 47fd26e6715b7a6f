package solvitix.gui;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

import com.jgoodies.forms.builder.DefaultFormBuilder;

import torn.util.Disposable;

/**
 * A titled pane whose content a form builder lays out. The content is built when the pane is
 * first shown, so that subclasses can set their fields after the constructor of this class.
 */
public abstract class FormsPane extends JPanel {
    /**
     * Everything here is disposed along with the pane; dispose() empties the list, so each entry
     * is disposed at most once.
     */
    protected List<Disposable> disposables = new ArrayList<Disposable>();
    private final String title;
    private boolean built;

    public FormsPane(String title) {
        super(new BorderLayout());
        this.title = title;
    }

    protected abstract DefaultFormBuilder defineLayout();

    public void addNotify() {
        // The flag keeps the layout from being built a second time when the pane is removed and
        // added again.
        if (!built) {
            built = true;
            add(defineLayout().getPanel(), BorderLayout.CENTER);
        }
        super.addNotify();
    }

    /**
     * Shows the pane in a window of its own with its title; closing the window disposes the pane.
     */
    public JFrame showInFrame() {
        JFrame frame = new JFrame(title);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                // This runs after DISPOSE_ON_CLOSE has disposed the frame, so the pane's resources
                // go with its window.
                dispose();
            }
        });
        frame.getContentPane().add(this);
        frame.setSize(900, 600);
        frame.setVisible(true);
        return frame;
    }

    public void dispose() {
        for (Disposable d : disposables) {
            d.dispose();
        }
        disposables.clear();
    }
}
