package solvitix.navigator.actions;

import javax.swing.text.Document;

import solvitix.model.inspection.DocumentInspectionsSet;

import torn.editor.common.Fragment;
import torn.editor.marker.MarkAreaSelector;

/**
 * Marks one fixed area, one difference of a comparison, whatever the caret; the area follows
 * edits of its document through updateAfterInsertChars.
 */
public class CompareMarkArea implements MarkAreaSelector {
    private int start;
    private int length;

    public CompareMarkArea(int start, int length) {
        this.start = start;
        this.length = length;
    }

    /**
     * The caret is ignored; the same area is always marked.
     */
    public Fragment getFragmentToMark(Document document, int caretPosition) {
        return new Fragment(start, length);
    }

    /**
     * A negative length tells of a removal of -length characters.
     */
    public void updateAfterInsertChars(int offset, int length) {
        // Uses the inspection bounds rule, e.g. area 10..15 after removing 3 at 8 becomes start 8,
        // length 4, since offset 10 lay in the removed text.
        int[] bounds = DocumentInspectionsSet.boundsAfterChange(start, start + this.length, offset, length);
        start = bounds[0];
        this.length = bounds[1] - bounds[0];
    }
}
