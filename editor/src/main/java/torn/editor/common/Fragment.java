package torn.editor.common;

/**
 * A range of a document given by its start offset and length.
 */
public class Fragment {
    private final int start;
    private final int length;

    public Fragment(int start, int length) {
        this.start = start;
        this.length = length;
    }

    public int getStartOffset() {
        return start;
    }

    /**
     * The end offset is exclusive: start plus length.
     */
    public int getEndOffset() {
        return start + length;
    }

    public int getLength() {
        return length;
    }

    public boolean equals(Object o) {
        // Comparing classes means a subclass instance never equals a plain Fragment.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        Fragment f = (Fragment) o;
        return f.start == start && f.length == length;
    }

    public int hashCode() {
        return start * 31 + length;
    }

    public String toString() {
        // Half-open: start 3 with length 2 prints "[3,5)".
        return "[" + start + "," + getEndOffset() + ")";
    }
}
