package torn.editor.gutter;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Strip beside a text component that holds line-related panels such as line numbers and icons.
 */
public class Gutter extends JPanel {
    public Gutter() {
        // BorderLayout, so panels are added with region constraints such as WEST or CENTER.
        super(new BorderLayout());
    }
}
