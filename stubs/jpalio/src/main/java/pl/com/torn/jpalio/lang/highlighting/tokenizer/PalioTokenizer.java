// Stand-in for the Palio language library's Palio tokenizer: text, $instructions, @variables,
// strings and brackets. A string may go on in the next line.
package pl.com.torn.jpalio.lang.highlighting.tokenizer;

import pl.com.torn.jpalio.lang.highlighting.ParagraphContext;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;

public class PalioTokenizer implements Tokenizer<ParagraphContext> {
    public static final int TEXT = DEFAULT_TOKEN_TYPE;
    public static final int INSTRUCTION = 1;
    public static final int VARIABLE = 2;
    public static final int STRING = 3;
    public static final int BRACKET = 4;

    private static final String[] STYLE_NAMES = {Default, "PalioInstruction", "PalioVariable", StringDefault, "PalioBracket"};

    public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext pState, char[] cText, int firstCharOffset, int quantity, int lineNum) {
        DefaultTokenSet<ParagraphContext> tokens = new DefaultTokenSet<ParagraphContext>();
        boolean inString = ParagraphContext.stateOf(pState) == ParagraphContext.OPEN;
        int end = firstCharOffset + quantity;
        int i = firstCharOffset;
        while (i < end) {
            int start = i;
            int type;
            char c = cText[i];
            if (inString || c == '"') {
                i = inString ? i : i + 1;
                i = skipString(cText, i, end);
                inString = i < 0;
                i = inString ? end : i;
                type = STRING;
            } else if ((c == '$' || c == '@') && i + 1 < end && isNameStart(cText[i + 1])) {
                i = skipName(cText, i + 1, end);
                type = c == '$' ? INSTRUCTION : VARIABLE;
            } else if (isBracket(c)) {
                i++;
                type = BRACKET;
            } else {
                i++;
                while (i < end && !isSpecial(cText[i])) {
                    i++;
                }
                type = TEXT;
            }
            tokens.safeAddToken(i - start, type);
        }
        tokens.setState(new ParagraphContext(inString ? ParagraphContext.OPEN : ParagraphContext.NORMAL));
        return tokens;
    }

    /**
     * Index after the closing quote of a string whose text starts at i, or -1 when the string does
     * not end before end. A backslash escapes the next character.
     */
    public static int skipString(char[] text, int i, int end) {
        while (i < end) {
            char c = text[i++];
            if (c == '\\') {
                i++;
            } else if (c == '"') {
                return i;
            }
        }
        return -1;
    }

    public static int skipName(char[] text, int i, int end) {
        while (i < end && (Character.isLetterOrDigit(text[i]) || text[i] == '_' || text[i] == '.')) {
            i++;
        }
        return i;
    }

    public static boolean isNameStart(char c) {
        return Character.isLetter(c) || c == '_';
    }

    static boolean isBracket(char c) {
        return "(){}[]".indexOf(c) >= 0;
    }

    private static boolean isSpecial(char c) {
        return c == '"' || c == '$' || c == '@' || isBracket(c);
    }

    public String getStyleName(int token) throws IndexOutOfBoundsException {
        return STYLE_NAMES[token];
    }

    public int getMaxTokenType() {
        return BRACKET;
    }
}
