package torn.editor.marker;

import javax.swing.text.Document;

import torn.editor.common.Fragment;

/**
 * Chooses the fragment a Marker marks for a caret position, or null for none.
 */
public interface MarkAreaSelector {
    /**
     * CompareLineMarker calls this with a null document and offset 0.
     */
    public Fragment getFragmentToMark(Document document, int caretPosition);
}
