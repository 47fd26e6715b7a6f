package torn.editor.syntax;

/**
 * The tokens of one line, in order and without gaps. Offsets are relative to the line start.
 */
public interface TokenSet<X extends ParagraphState> {
    public int getTokenCount();

    public int getTokenStartOffset(int index);

    /**
     * Equals the start offset of token index + 1, since the tokens leave no gaps.
     */
    public int getTokenEndOffset(int index);

    /**
     * Together with the offsets above, this gives the line-relative extent of one token.
     */
    public int getTokenLength(int index);

    public int getTokenType(int index);

    /**
     * Index of the token holding the given position of the line. A position at or past the end of
     * the last token maps to the last token.
     */
    public int getTokenIndexAtPosition(int position);

    /**
     * The tokenizer state at the end of the line.
     */
    public X getState();
}
