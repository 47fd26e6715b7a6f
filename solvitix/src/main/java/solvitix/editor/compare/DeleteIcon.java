/*
 * Gutter icon for a block that exists only on the right side: executing it deactivates the marker
 * and removes the marked text from the right document, and it paints as a close image 12 pixels
 * high.
 */
package solvitix.editor.compare;

import java.awt.Graphics;

import javax.swing.text.BadLocationException;

import torn.editor.marker.CompareLineMarker;

public class DeleteIcon extends CompareActionIcon {
    public DeleteIcon(CompareLineMarker compareLineMarker){
        super(compareLineMarker);
    }

    public void paint(Graphics g) {
        paintIcon("cool/close.gif", g);
    }

    public void actionExecute() {
        //Delete marked text from document
        try {
            // Deactivating before the removal lets the document listener's cleanup see an inactive
            // pair and drop its markers, icons and difference tokens.
            compareLineMarker.setActive(false);
            // When the mark ends exactly at the document's end position, the removal starts one
            // character earlier with the same length; otherwise it starts at the mark itself.
            if (compareLineMarker.getMark().getStartOffset() + compareLineMarker.getMark().getLength() == compareLineMarker.getTextComponent().getDocument().getEndPosition().getOffset()){
                compareLineMarker.getTextComponent().getDocument().remove(compareLineMarker.getMark().getStartOffset()-1, compareLineMarker.getMark().getLength());
            } else {
                compareLineMarker.getTextComponent().getDocument().remove(compareLineMarker.getMark().getStartOffset(), compareLineMarker.getMark().getLength());
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    protected int getHeight() {
        return 12;
    }

}
