package torn.editor.syntax;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Segment;

/**
 * Static helpers for this package; the private constructor stops instantiation.
 */
final class PackageUtils {
    private PackageUtils() {
    }

    /**
     * Reads the text between p0 and p1 into the segment.
     */
    static void getText(Document document, int p0, int p1, Segment s) {
        try {
            document.getText(p0, p1 - p0, s);
        } catch (BadLocationException e) {
            // A bad range becomes an unchecked exception, so callers must keep p0 <= p1 within the
            // document.
            throw new IllegalStateException("Bad location : " + p0 + ", " + p1);
        }
    }

    /**
     * Tells if the first count tokens of both sets have the same ends and types.
     */
    static boolean isTokenLayoutIdentical(TokenSet a, TokenSet b, int count) {
        // count must not exceed the token count of either set.
        for (int i = 0; i < count; i++) {
            if (a.getTokenEndOffset(i) != b.getTokenEndOffset(i) || a.getTokenType(i) != b.getTokenType(i)) {
                return false;
            }
        }
        return true;
    }
}
