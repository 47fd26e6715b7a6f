package torn.editor.syntax;

import javax.swing.text.Segment;

/**
 * One token of a syntax document. Offsets are document offsets.
 */
public abstract class TokenInfo {
    public abstract String getTokenStyle();

    public abstract int getTokenType();

    public abstract int getTokenLength();

    public abstract int getTokenStartOffset();

    public abstract int getTokenEndOffset();

    public abstract String getTokenText();

    /**
     * Overload that takes a segment; it is the counterpart of the String form above.
     */
    public abstract Segment getTokenText(Segment s);
}
