package torn.editor.syntax;

/**
 * Gives lines that have not been tokenized yet a token set: one default token over the line.
 */
public class InitialTokenSetCache<X extends ParagraphState> {
    public DefaultTokenSet<X> createInitialLineFullContext(int start, int end) {
        DefaultTokenSet<X> tokens = new DefaultTokenSet<X>();
        // An empty line, where start equals end, gets no token, because zero lengths are skipped.
        tokens.safeAddToken(end - start, Tokenizer.DEFAULT_TOKEN_TYPE);
        return tokens;
    }
}
