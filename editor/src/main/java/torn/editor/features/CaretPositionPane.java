/*
 * Keeps a centred label showing the caret as line:column, recomputed from the document's root
 * element on every caret update.
 */
package torn.editor.features;

import javax.swing.JLabel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Label showing the caret's line and column, both counted from 1, as line:column.
 */
public class CaretPositionPane extends JLabel {
    private final JTextComponent component;

    public CaretPositionPane(JTextComponent component) {
        this.component = component;
        setHorizontalAlignment(CENTER);
        component.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                updateText();
            }
        });
        updateText();
    }

    private void updateText() {
        int caret = component.getCaretPosition();
        Element root = component.getDocument().getDefaultRootElement();
        int line = root.getElementIndex(caret);
        // With lines starting at offsets 0 and 10, caret 12 is in line index 1, column 12 - 10 + 1
        // = 3, shown as "2:3".
        setText((line + 1) + ":" + (caret - root.getElement(line).getStartOffset() + 1));
    }
}
