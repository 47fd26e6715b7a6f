package solvitix.editor.compare;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds a shortest edit script between two sequences, comparing items with equals, and gives it
 * as a list of changes.
 */
public class ComparingEngine {
    /**
     * One difference: deleted items of the first sequence from line0 are replaced by inserted
     * items of the second sequence from line1.
     */
    public static class change {
        /**
         * Index into the first sequence; line1 indexes the second.
         */
        public final int line0;
        public final int line1;
        public final int deleted;
        public final int inserted;
        /**
         * Mutable so that reverse can relink the same nodes.
         */
        public change link;

        change(int line0, int line1, int deleted, int inserted, change link) {
            this.line0 = line0;
            this.line1 = line1;
            this.deleted = deleted;
            this.inserted = inserted;
            this.link = link;
        }
    }

    private final Object[] a;
    private final Object[] b;

    public ComparingEngine(Object[] a, Object[] b) {
        this.a = a;
        this.b = b;
    }

    /**
     * Returns the first change, or null when the sequences are equal. The changes are linked in
     * the order of the text, or from the last to the first when reverse is set.
     */
    public change executeComparing(boolean reverse) {
        int n = a.length;
        int m = b.length;
        // max = n + m bounds the number of edits. v covers diagonals -max-1 to max+1; e.g. n = 2
        // and m = 1 give max 3 and 8 slots. Two empty arrays finish at d = 0 with no changes.
        int max = n + m;
        // Greedy forward search of the edit graph. v[k + max] is the furthest x reached on
        // diagonal k; a copy is kept for each edit count d to walk the path back.
        int[] v = new int[2 * max + 2];
        List<int[]> trace = new ArrayList<int[]>();
        int d = 0;
        search:
        for (; d <= max; d++) {
            // The copy is taken before round d, so trace.get(d) holds the furthest points of round
            // d - 1, which the walk back reads.
            trace.add(v.clone());
            for (int k = -d; k <= d; k += 2) {
                // Moves down (an insertion from diagonal k+1) at the lower edge or when k+1 got
                // further; otherwise it moves right (a deletion from k-1).
                int x = (k == -d || (k != d && v[k - 1 + max] < v[k + 1 + max])) ? v[k + 1 + max] : v[k - 1 + max] + 1;
                int y = x - k;
                while (x < n && y < m && equal(a[x], b[y])) {
                    x++;
                    y++;
                }
                v[k + max] = x;
                if (x >= n && y >= m) {
                    break search;
                }
            }
        }
        // Walks the path back from the end. Each edit is kept as the point it starts from and
        // whether it inserts (moves down) or deletes (moves right).
        List<int[]> edits = new ArrayList<int[]>();
        int x = n;
        int y = m;
        // d is the edit count found above. Each step undoes one edit, so edits is filled from the
        // end of the text.
        for (; d > 0; d--) {
            int[] vd = trace.get(d);
            int k = x - y;
            boolean down = k == -d || (k != d && vd[k - 1 + max] < vd[k + 1 + max]);
            int prevK = down ? k + 1 : k - 1;
            x = vd[prevK + max];
            y = x - prevK;
            edits.add(new int[]{x, y, down ? 1 : 0});
        }
        // Edits, last first, are joined into one change while each ends where the later one
        // starts, that is with no equal items between them.
        change first = null;
        for (int i = 0; i < edits.size();) {
            int sx = -1;
            int sy = -1;
            int deleted = 0;
            int inserted = 0;
            for (; i < edits.size(); i++) {
                int[] e = edits.get(i);
                // A deletion at (x, y) ends at (x+1, y) and an insertion ends at (x, y+1). For
                // example, deletions at (3, 2) then (2, 2) merge into change(2, 2, 2, 0).
                if (sx >= 0 && (e[0] + 1 - e[2] != sx || e[1] + e[2] != sy)) {
                    break;
                }
                sx = e[0];
                sy = e[1];
                inserted += e[2];
                deleted += 1 - e[2];
            }
            // Prepending while walking last-first yields the list in text order.
            first = new change(sx, sy, deleted, inserted, first);
        }
        return reverse ? reverse(first) : first;
    }

    private static boolean equal(Object o1, Object o2) {
        // Null items are equal only to each other.
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    /**
     * Reverses in place, so the chain passed in is relinked.
     */
    private static change reverse(change first) {
        change reversed = null;
        while (first != null) {
            change next = first.link;
            first.link = reversed;
            reversed = first;
            first = next;
        }
        return reversed;
    }
}
