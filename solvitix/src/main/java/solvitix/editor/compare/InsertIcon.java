package solvitix.editor.compare;

import java.awt.Graphics;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import torn.editor.common.Fragment;
import torn.editor.marker.CompareLineMarker;

/**
 * Gutter icon beside a difference in the left editor: puts the left text of the difference in
 * place of its right text.
 */
public class InsertIcon extends CompareActionIcon {
    private final CompareLineMarker rightMarker;
    private final Document rightDocument;

    public InsertIcon(CompareLineMarker leftMarker, CompareLineMarker rightMarker, Document rightDocument) {
        super(leftMarker);
        this.rightMarker = rightMarker;
        this.rightDocument = rightDocument;
    }

    public void paint(Graphics g) {
        paintIcon("cool/arrowRight.png", g);
    }

    /**
     * Deactivating first lets the document listener drop this pair once the edit fires. The
     * document's final newline cannot be removed, so a right mark that reaches it keeps it.
     */
    public void actionExecute() {
        try {
            compareLineMarker.setActive(false);
            String text = compareLineMarker.getMarkText();
            Fragment right = rightMarker.getMark();
            int start = right.getStartOffset();
            int length = right.getLength();
            // The end position sits one past the document length, on the implicit final newline,
            // so this holds only for a right mark that reaches the end.
            if (start + length == rightDocument.getEndPosition().getOffset()) {
                // The kept final newline takes the place of the left text's own last newline,
                // which is dropped so it is not doubled.
                text = text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
                if (length == 0) {
                    // The empty mark after the last line: the text becomes new last lines.
                    start = rightDocument.getLength();
                    // For example with right text "ab" (length 2, end position 3), an empty mark
                    // at 3 moves to 2, and left text "xy\n" goes in as "\nxy", giving "ab\nxy".
                    text = "\n" + text;
                } else {
                    length--;
                }
            }
            // Removing first at the same start puts the new text exactly where the replaced text
            // began.
            rightDocument.remove(start, length);
            rightDocument.insertString(start, text, null);
        } catch (BadLocationException e) {
            // A bad offset leaves the marker inactive with the text unchanged.
            e.printStackTrace();
        }
    }

    protected int getHeight() {
        return 12;
    }
}
