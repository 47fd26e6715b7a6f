// Stand-in for the Palio language library's parser: finds $name(args...) calls, @variables,
// strings and {...} blocks in the text, as a tree of nodes whose tokens hold the character range
// and whose types are PalioTokenizer's. Unbalanced brackets and unterminated strings are
// reported as recognition exceptions with line and column.
package pl.com.torn.jpalio.grammar;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonToken;
import org.antlr.runtime.MismatchedTokenException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonTree;

import pl.com.torn.jpalio.lang.highlighting.tokenizer.PalioTokenizer;

public class PalioParser {
    public static final int CALL = PalioTokenizer.INSTRUCTION;
    public static final int VARIABLE = PalioTokenizer.VARIABLE;
    public static final int STRING = PalioTokenizer.STRING;
    public static final int BLOCK = PalioTokenizer.BRACKET;

    private final String text;
    private final char[] chars;
    private final List<RecognitionException> errors = new ArrayList<RecognitionException>();
    /**
     * Closing brackets the enclosing levels wait for, innermost first.
     */
    private final Deque<Character> expected = new ArrayDeque<Character>();
    private int p;

    public PalioParser(String text) {
        this.text = text;
        this.chars = text.toCharArray();
    }

    /**
     * Returns a nil root node whose children are the top-level nodes.
     */
    public CommonTree parse() {
        CommonTree root = new CommonTree();
        p = 0;
        parseSequence(root, (char) 0);
        return root;
    }

    public List<RecognitionException> getErrors() {
        return errors;
    }

    /**
     * Adds the nodes found to parent until the closer is consumed or the text ends.
     */
    private void parseSequence(CommonTree parent, char closer) {
        expected.push(closer);
        try {
            while (p < chars.length) {
                char c = chars[p];
                int start = p;
                if (c == closer) {
                    p++;
                    return;
                } else if (c == ')' || c == '}' || c == ']') {
                    if (expected.contains(c)) {
                        // An enclosing level is closed here, so this level lacks its closer.
                        errors.add(new MismatchedTokenException(closer, streamAt(p)));
                        return;
                    }
                    errors.add(new NoViableAltException("", 0, 0, streamAt(p)));
                    p++;
                } else if (c == '"') {
                    p = PalioTokenizer.skipString(chars, p + 1, chars.length);
                    if (p < 0) {
                        p = chars.length;
                        errors.add(new MismatchedTokenException('"', streamAt(p)));
                    }
                    parent.addChild(node(STRING, start));
                } else if ((c == '$' || c == '@') && p + 1 < chars.length && PalioTokenizer.isNameStart(chars[p + 1])) {
                    p = PalioTokenizer.skipName(chars, p + 1, chars.length);
                    CommonTree node = node(c == '$' ? CALL : VARIABLE, start);
                    if (c == '$' && p < chars.length && chars[p] == '(') {
                        p++;
                        parseSequence(node, ')');
                        ((CommonToken) node.getToken()).setStopIndex(p - 1);
                    }
                    parent.addChild(node);
                } else if (c == '{') {
                    p++;
                    CommonTree node = node(BLOCK, start);
                    parseSequence(node, '}');
                    ((CommonToken) node.getToken()).setStopIndex(p - 1);
                    parent.addChild(node);
                } else if (c == '(' || c == '[') {
                    p++;
                    parseSequence(parent, c == '(' ? ')' : ']');
                } else {
                    p++;
                }
            }
            if (closer != 0) {
                errors.add(new MismatchedTokenException(closer, streamAt(p)));
            }
        } finally {
            expected.pop();
        }
    }

    /**
     * A node covering the text from start to the current position.
     */
    private CommonTree node(int type, int start) {
        CommonToken token = new CommonToken(type);
        token.setStartIndex(start);
        token.setStopIndex(p - 1);
        return new CommonTree(token);
    }

    /**
     * A character stream positioned at the index, which gives an exception its line and column.
     */
    private ANTLRStringStream streamAt(int index) {
        ANTLRStringStream stream = new ANTLRStringStream(text);
        stream.seek(index);
        return stream;
    }
}
