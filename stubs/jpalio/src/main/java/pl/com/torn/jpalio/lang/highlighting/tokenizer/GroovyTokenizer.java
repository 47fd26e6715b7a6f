// Stand-in for the Palio language library's Groovy tokenizer: keywords, strings, comments and
// numbers. A block comment may go on in the next lines.
package pl.com.torn.jpalio.lang.highlighting.tokenizer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import pl.com.torn.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;

public class GroovyTokenizer implements Tokenizer<ParagraphContext> {
    public static final int KEYWORD = 1;
    public static final int STRING = 2;
    public static final int COMMENT = 3;
    public static final int NUMBER = 4;

    private static final String[] STYLE_NAMES = {Default, "GroovyKeyword", StringDefault, "GroovyComment", "GroovyNumber"};
    private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("def", "class", "interface", "extends",
            "implements", "import", "package", "if", "else", "for", "while", "do", "switch", "case", "default", "break",
            "continue", "return", "new", "try", "catch", "finally", "throw", "in", "as", "instanceof", "static", "final",
            "public", "private", "protected", "void", "this", "super", "true", "false", "null"));

    public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext pState, char[] cText, int firstCharOffset, int quantity, int lineNum) {
        DefaultTokenSet<ParagraphContext> tokens = new DefaultTokenSet<ParagraphContext>();
        boolean inComment = ParagraphContext.stateOf(pState) == ParagraphContext.OPEN;
        int end = firstCharOffset + quantity;
        int i = firstCharOffset;
        while (i < end) {
            int start = i;
            int type = DEFAULT_TOKEN_TYPE;
            char c = cText[i];
            char next = i + 1 < end ? cText[i + 1] : 0;
            if (inComment || (c == '/' && next == '*')) {
                int close = indexOfCommentEnd(cText, inComment ? i : i + 2, end);
                inComment = close < 0;
                i = inComment ? end : close + 2;
                type = COMMENT;
            } else if (c == '/' && next == '/') {
                i = cText[end - 1] == '\n' ? end - 1 : end;
                type = COMMENT;
            } else if (c == '"' || c == '\'') {
                i++;
                while (i < end && cText[i] != c && cText[i] != '\n') {
                    i += cText[i] == '\\' ? 2 : 1;
                }
                i = Math.min(i + 1, end);
                type = STRING;
            } else if (Character.isDigit(c)) {
                while (i < end && (Character.isLetterOrDigit(cText[i]) || cText[i] == '.')) {
                    i++;
                }
                type = NUMBER;
            } else if (Character.isJavaIdentifierStart(c)) {
                while (i < end && Character.isJavaIdentifierPart(cText[i])) {
                    i++;
                }
                type = KEYWORDS.contains(new String(cText, start, i - start)) ? KEYWORD : DEFAULT_TOKEN_TYPE;
            } else {
                i++;
            }
            tokens.safeAddToken(i - start, type);
        }
        tokens.setState(new ParagraphContext(inComment ? ParagraphContext.OPEN : ParagraphContext.NORMAL));
        return tokens;
    }

    private static int indexOfCommentEnd(char[] text, int i, int end) {
        for (; i + 1 < end; i++) {
            if (text[i] == '*' && text[i + 1] == '/') {
                return i;
            }
        }
        return -1;
    }

    public String getStyleName(int token) throws IndexOutOfBoundsException {
        return STYLE_NAMES[token];
    }

    public int getMaxTokenType() {
        return NUMBER;
    }
}
