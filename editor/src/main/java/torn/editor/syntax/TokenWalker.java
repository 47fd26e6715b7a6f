package torn.editor.syntax;

/**
 * A token info that moves from token to token across line ends.
 */
public abstract class TokenWalker extends TokenInfo {
    /**
     * Moves to the next token; false when there is none.
     */
    public abstract boolean next();

    /**
     * Moves to the previous token; false when there is none.
     */
    public abstract boolean previous();
}
