// Stand-in for the application library's Utils.
package palio.application.util;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class Utils {
    /**
     * Replaces the whole text of the document; a document that already holds the text is left
     * untouched.
     */
    public static void setText(Document document, String text) {
        try {
            if (document.getText(0, document.getLength()).equals(text)) {
                return;
            }
            document.remove(0, document.getLength());
            document.insertString(0, text, null);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A fixed gap of the given width that takes no height.
     */
    public static Component createRigidHorizontalStrut(int width) {
        return Box.createRigidArea(new Dimension(width, 0));
    }
}
