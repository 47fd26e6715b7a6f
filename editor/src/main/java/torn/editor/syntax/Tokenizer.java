package torn.editor.syntax;

/**
 * Splits text into typed tokens one line at a time, carrying a paragraph state from line to line.
 */
public interface Tokenizer<X extends ParagraphState> {
	/**
	 * Token type used for text that matches no other rule.
	 */
	public static final int DEFAULT_TOKEN_TYPE = 0;
    public static final String Default = "Default";
    public static final String UnknownToken = "UnknownToken";
    public static final String StringDefault = "StringDefault";
    public static final String RegexDefault = "RegexDefault";
    
    /** 
	 * Tokenize line. Contains the tokenizer-loop
	 * 
	 * @param pState State at the start of this line
	 * @param cText Array of text to tokenize
	 * @param firstCharOffset Offset from start of array of first character
	 * @param quantity Number (quantity) of characters to tokenize, starting at
	 * offset
	 * @param lineNum Line number
	 * @return An appropriate TokenSet
	 */
	public TokenSet<X> tokenizeLine(X pState, char[] cText, int firstCharOffset, int quantity, int lineNum);
	
	/**
	 * Generate the name of the so-named style-spec required for highlighting
	 * this type.
	 * 
	 * @param token Token type
	 * @return The name of the so-named style-spec required for highlighting
	 * this type
	 * @throws IndexOutOfBoundsException If invalid getTokenType()/token
	 */
	public String getStyleName(int token) throws IndexOutOfBoundsException;
	
	/** Maximum token type implemented by this {@link Tokenizer}. */
	public int getMaxTokenType();
}
