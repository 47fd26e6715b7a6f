package torn.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

/**
 * Switches a text component between inserting and overwriting typed characters with the Insert
 * key. In overwrite mode a typed character replaces the one after the caret, except at a line
 * end.
 */
public class TextInsertionModeSwitch {
    private static final KeyStroke INSERT = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0);

    private final JTextComponent component;
    private final List<JLabel> labels = new ArrayList<JLabel>();
    private boolean overwrite;

    public TextInsertionModeSwitch(JTextComponent component) {
        this.component = component;
        // A keymap of its own, so the shared default keymap of other components is left alone.
        Keymap keymap = JTextComponent.addKeymap(null, component.getKeymap());
        // The previous default action still does the insertion; overwrite only selects one
        // character first so the insertion replaces it.
        final Action typedAction = keymap.getDefaultAction();
        keymap.setDefaultAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (overwrite && isTypedCharacter(e)) {
                    selectCharacterAfterCaret();
                }
                typedAction.actionPerformed(e);
            }
        });
        component.setKeymap(keymap);
        Action toggle = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                setOverwrite(!overwrite);
            }
        };
        component.getInputMap().put(INSERT, toggle);
        // The toggle action serves as its own action map key.
        component.getActionMap().put(toggle, toggle);
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
        for (JLabel label : labels) {
            label.setText(getModeText());
        }
    }

    /**
     * A label that shows INS or OVR and follows the mode.
     */
    public JLabel createLabelComponent() {
        JLabel label = new JLabel(getModeText(), JLabel.CENTER);
        labels.add(label);
        return label;
    }

    private String getModeText() {
        return overwrite ? "OVR" : "INS";
    }

    private static boolean isTypedCharacter(ActionEvent e) {
        String text = e.getActionCommand();
        int modifiers = e.getModifiers();
        // Control characters, DEL and keys held with Alt or Ctrl never overwrite; they reach the
        // old action unchanged.
        return text != null && text.length() > 0 && text.charAt(0) >= 0x20 && text.charAt(0) != 0x7F
                && (modifiers & (ActionEvent.ALT_MASK | ActionEvent.CTRL_MASK)) == 0;
    }

    private void selectCharacterAfterCaret() {
        int caret = component.getCaretPosition();
        // An existing selection is replaced by the typed character as it is.
        if (component.getSelectionStart() != component.getSelectionEnd()) {
            return;
        }
        Element line = component.getDocument().getDefaultRootElement().getElement(
                component.getDocument().getDefaultRootElement().getElementIndex(caret));
        if (caret < line.getEndOffset() - 1) {
            // moveCaretPosition keeps the mark, so exactly one character becomes selected.
            component.moveCaretPosition(caret + 1);
        }
    }
}
