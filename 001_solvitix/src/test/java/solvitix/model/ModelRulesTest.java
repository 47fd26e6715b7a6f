package solvitix.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import solvitix.model.inspection.DocumentInspectionsSet;

import torn.editor.syntax.TypedFragment;

public class ModelRulesTest {
    private static String fragments(DocumentInspectionsSet set, int start, int end) {
        StringBuilder b = new StringBuilder();
        for (TypedFragment f : set.getFragments(start, end)) {
            b.append(b.length() == 0 ? "" : " ").append(f.getStartOffset()).append('-').append(f.getEndOffset()).append(':').append(f.getType());
        }
        return b.toString();
    }

    @Test
    public void inspectionSetsReplaceDeleteAndFollowEdits() {
        DocumentInspectionsSet set = new DocumentInspectionsSet();
        set.replaceToken(2, 8, 1);
        set.replaceToken(4, 6, 2);
        assertEquals("2-4:1 4-6:2 6-8:1", fragments(set, 0, 100));
        set.deleteTokens(3, 7);
        set.replaceToken(10, 12, 3);
        assertEquals("2-3:1 7-8:1 10-12:3", fragments(set, 0, 100));
        assertEquals("7-8:1", fragments(set, 3, 10));

        // A fragment at the insert moves with the text, one around it grows.
        set.updateAfterInsert(2, 5);
        set.updateAfterInsert(16, 1);
        assertEquals("7-8:1 12-13:1 15-18:3", fragments(set, 0, 100));
        // A fragment removed whole is dropped, one removed in part shrinks.
        set.updateAfterRemove(11, 3);
        assertEquals("7-8:1 12-15:3", fragments(set, 0, 100));
        set.updateAfterRemove(13, 5);
        assertEquals("7-8:1 12-13:3", fragments(set, 0, 100));
    }
}
