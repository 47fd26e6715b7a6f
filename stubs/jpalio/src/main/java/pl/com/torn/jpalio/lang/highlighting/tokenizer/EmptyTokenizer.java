// Stand-in for the Palio language library's EmptyTokenizer: one default token per line.
package pl.com.torn.jpalio.lang.highlighting.tokenizer;

import pl.com.torn.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;

public class EmptyTokenizer implements Tokenizer<ParagraphContext> {
    public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext pState, char[] cText, int firstCharOffset, int quantity, int lineNum) {
        DefaultTokenSet<ParagraphContext> tokens = new DefaultTokenSet<ParagraphContext>();
        tokens.safeAddToken(quantity, DEFAULT_TOKEN_TYPE);
        tokens.setState(pState);
        return tokens;
    }

    public String getStyleName(int token) throws IndexOutOfBoundsException {
        if (token != DEFAULT_TOKEN_TYPE) {
            throw new IndexOutOfBoundsException("Token type " + token);
        }
        return Default;
    }

    public int getMaxTokenType() {
        return DEFAULT_TOKEN_TYPE;
    }
}
