package torn.editor.common;

import java.util.ArrayList;

import javax.swing.text.Segment;

/**
 * A small pool of reusable segments for reading document text while painting and measuring.
 * Every segment taken with getSegment goes back with releaseSegment.
 */
public final class SegmentCache {
    /**
     * Released segments beyond this count are not kept.
     */
    private static final int MAX_POOLED = 8;
    private static final ArrayList<Segment> pool = new ArrayList<Segment>();

    private SegmentCache() {
    }

    public static Segment getSegment() {
        synchronized (pool) {
            int size = pool.size();
            // Takes from the end of the list, so no elements shift.
            return size > 0 ? pool.remove(size - 1) : new Segment();
        }
    }

    /**
     * The segment stops pointing at document text, so a pooled segment holds no text alive.
     */
    public static void releaseSegment(Segment segment) {
        segment.array = null;
        segment.offset = 0;
        segment.count = 0;
        synchronized (pool) {
            if (pool.size() < MAX_POOLED) {
                pool.add(segment);
            }
        }
    }
}
