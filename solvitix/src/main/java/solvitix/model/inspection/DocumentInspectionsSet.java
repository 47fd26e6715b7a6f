package solvitix.model.inspection;

import java.util.ArrayList;
import java.util.List;

import torn.editor.syntax.InspectionSet;
import torn.editor.syntax.TypedFragment;

/**
 * Typed fragments of a document, in offset order and not overlapping, kept in step with the
 * document's inserts and removals. Ranges are given by start and end offset.
 */
public class DocumentInspectionsSet implements InspectionSet {
    private final List<TypedFragment> fragments = new ArrayList<TypedFragment>();

    /**
     * Clears the range, then adds one fragment for it; an empty or reversed range only clears.
     */
    public synchronized void replaceToken(int start, int end, int tokenType) {
        deleteTokens(start, end);
        if (end > start) {
            int i = 0;
            // After deleteTokens nothing overlaps the range, so inserting before the first
            // fragment that starts at or after start keeps the list in offset order.
            while (i < fragments.size() && fragments.get(i).getStartOffset() < start) {
                i++;
            }
            fragments.add(i, new TypedFragment(start, end, tokenType));
        }
    }

    /**
     * Fragments partly in the range keep their parts outside it.
     */
    public synchronized void deleteTokens(int start, int end) {
        if (end <= start) {
            return;
        }
        List<TypedFragment> kept = new ArrayList<TypedFragment>();
        for (TypedFragment f : fragments) {
            // Ranges are half-open, so a fragment that only touches the range (e.g. 0..4 against
            // 4..8) is kept whole.
            if (f.getEndOffset() <= start || f.getStartOffset() >= end) {
                kept.add(f);
                continue;
            }
            // E.g. fragment 2..10 with range 4..6 becomes 2..4 and 6..10; the left part is added
            // first so order holds.
            if (f.getStartOffset() < start) {
                kept.add(new TypedFragment(f.getStartOffset(), start, f.getType()));
            }
            if (f.getEndOffset() > end) {
                kept.add(new TypedFragment(end, f.getEndOffset(), f.getType()));
            }
        }
        fragments.clear();
        fragments.addAll(kept);
    }

    /**
     * The fragments that overlap the range, in offset order.
     */
    public synchronized List<TypedFragment> getFragments(int start, int end) {
        List<TypedFragment> result = new ArrayList<TypedFragment>();
        for (TypedFragment f : fragments) {
            if (f.getStartOffset() < end && f.getEndOffset() > start) {
                result.add(f);
            }
        }
        return result;
    }

    public synchronized void updateAfterInsert(int offset, int length) {
        update(offset, length);
    }

    public synchronized void updateAfterRemove(int offset, int length) {
        update(offset, -length);
    }

    /**
     * Moves every fragment as the text moved; fragments whose text was removed whole are dropped.
     */
    private void update(int offset, int length) {
        List<TypedFragment> moved = new ArrayList<TypedFragment>();
        for (TypedFragment f : fragments) {
            int[] bounds = boundsAfterChange(f.getStartOffset(), f.getEndOffset(), offset, length);
            // Fragments shrunk to zero width are dropped.
            if (bounds[1] > bounds[0]) {
                moved.add(new TypedFragment(bounds[0], bounds[1], f.getType()));
            }
        }
        fragments.clear();
        fragments.addAll(moved);
    }

    /**
     * The bounds of a range after length characters were inserted at offset, or after -length
     * characters were removed from offset when length is negative. A range starting at the
     * offset of an insert moves with the text; one holding the offset grows.
     */
    public static int[] boundsAfterChange(int start, int end, int offset, int length) {
        // E.g. range 5..8: inserting 3 at 5 gives 8..11, at 6 gives 5..11, at 8 leaves 5..8
        // because end must be past the offset.
        if (length >= 0) {
            if (start >= offset) {
                return new int[]{start + length, end + length};
            }
            return new int[]{start, end > offset ? end + length : end};
        }
        return new int[]{positionAfterRemove(start, offset, -length), positionAfterRemove(end, offset, -length)};
    }

    private static int positionAfterRemove(int position, int offset, int length) {
        // A position inside the removed span collapses to the offset: removing 4 at 10 maps 12 to
        // 10 and 20 to 16.
        return position <= offset ? position : Math.max(offset, position - length);
    }
}
