package torn.editor.syntax;

import java.util.Arrays;

/**
 * Token set built by a tokenizer one token after another.
 */
public class DefaultTokenSet<X extends ParagraphState> implements TokenSet<X> {
    /**
     * ends holds cumulative end offsets from 0, so tokens are contiguous and the first one starts
     * at 0.
     */
    private int[] ends = new int[8];
    private int[] types = new int[8];
    private int count;
    private X state;

    public void setState(X state) {
        this.state = state;
    }

    public X getState() {
        return state;
    }

    /**
     * Appends a token right after the previous one. A zero length adds nothing.
     */
    public void safeAddToken(int length, int type) {
        if (length <= 0) {
            return;
        }
        // Capacity doubles when full. It starts at 8, so it never doubles from zero.
        if (count == ends.length) {
            ends = Arrays.copyOf(ends, count * 2);
            types = Arrays.copyOf(types, count * 2);
        }
        // Lengths 3 then 4 give ends 3 and 7.
        ends[count] = (count == 0 ? 0 : ends[count - 1]) + length;
        types[count] = type;
        count++;
    }

    public int getTokenCount() {
        return count;
    }

    public int getTokenStartOffset(int index) {
        return index == 0 ? 0 : ends[index - 1];
    }

    public int getTokenEndOffset(int index) {
        return ends[index];
    }

    public int getTokenLength(int index) {
        return getTokenEndOffset(index) - getTokenStartOffset(index);
    }

    public int getTokenType(int index) {
        return types[index];
    }

    /**
     * With ends 3 and 7, position 3 gives index 1, and any position from 7 up also gives the last
     * index, 1. With no tokens the result is 0.
     */
    public int getTokenIndexAtPosition(int position) {
        // The first token whose end lies past the position holds it.
        int low = 0;
        int high = count - 1;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (ends[mid] > position) {
                high = mid;
            } else {
                low = mid + 1;
            }
        }
        return low;
    }
}
