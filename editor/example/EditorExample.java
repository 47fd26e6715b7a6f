/*
 * Builds a demo window around a JEditorPane whose document is a SyntaxDocument driven by
 * ExampleTokenizer, which splits each line into word, number, string, punctuation and whitespace
 * tokens and hands an open-string state to the next line. open registers a style per token type,
 * fills the document with TEXT, then gives it to ExampleKit so the pane shows that document with
 * one tokenized view per line. wordAt and complete both scan the whole text with WORDS: wordAt
 * feeds the marker and complete feeds the completion manager. A check box switches the kit between
 * wrapped and unwrapped views.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import torn.editor.common.Fragment;
import torn.editor.completion.CodeCompletionManager;
import torn.editor.completion.ExpansionInfo;
import torn.editor.completion.ExpansionOpportunity;
import torn.editor.features.CaretPositionPane;
import torn.editor.features.LineAtCursorClonerOrDeleter;
import torn.editor.features.LineIconsWithActionPanel;
import torn.editor.features.TextInsertionModeSwitch;
import torn.editor.gutter.Gutter;
import torn.editor.marker.DefaultMarkPainter;
import torn.editor.marker.Marker;
import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.ParagraphState;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;
import torn.editor.syntax.TokenizedParagraphLineView;
import torn.editor.syntax.TokenizedParagraphWrappedView;

/**
 * One window with the editor library at work: coloured tokens, wrapped lines, a gutter, word
 * completion (Ctrl+Space), line cloning and deleting (Ctrl+B, Ctrl+Y), a mark on the word at the
 * caret, the caret position and the insert mode (Insert key).
 */
public class EditorExample {
    static final String TEXT = """
            Type here. Words, numbers such as 42 or 2024, punctuation and "strings" get their own colours.
            Ctrl+Space completes the word at the caret from the words already in the text, Ctrl+B clones the caret's line and Ctrl+Y deletes it. Long lines wrap.
            "A string may run on
            over two lines", because the tokenizer hands its state to the next line.
            """;
    /**
     * Each type number indexes STYLES through getStyleName, so a new type needs its name at the
     * same index; index 0 holds Tokenizer.Default.
     */
    static final int WORD = 1, NUMBER = 2, STRING = 3, PUNCTUATION = 4;
    static final String[] STYLES = {Tokenizer.Default, "Word", "Number", "String", "Punctuation"};
    /**
     * A letter followed by letters or decimal digits: in "x2+y" it finds "x2" and "y".
     */
    static final Pattern WORDS = Pattern.compile("\\p{L}[\\p{L}\\p{Nd}]*");

    // The state at a line end: whether a string is still open.
    enum State implements ParagraphState { TEXT, IN_STRING }

    static class ExampleTokenizer implements Tokenizer<State> {
        /**
         * Every pass consumes at least one char and adds a token of that length, so the tokens
         * cover all count chars. Example: "say "hi" from TEXT gives WORD 3, whitespace 1, STRING 3
         * and ends IN_STRING; the next line "x" y" then gives STRING 2, whitespace 1, WORD 1 and
         * ends TEXT.
         */
        public TokenSet<State> tokenizeLine(State state, char[] text, int offset, int count, int lineStart) {
            DefaultTokenSet<State> tokens = new DefaultTokenSet<State>();
            boolean inString = state == State.IN_STRING;
            int i = offset, end = offset + count;
            while (i < end) {
                int start = i, type;
                char c = text[i++];
                // With a string open, c already belongs to it and closes it if it is a quote; an
                // opening quote starts with closed false, so it cannot close itself.
                if (inString || c == '"') {
                    // A string runs to its closing quote; an open one goes on into the next line.
                    boolean closed = inString && c == '"';
                    // The scan stops before a '\n'; with the string still open, the next pass
                    // takes that '\n' as a one-char STRING token.
                    while (!closed && i < end && text[i] != '\n') {
                        closed = text[i++] == '"';
                    }
                    inString = !closed;
                    type = STRING;
                } else if (Character.isLetter(c)) {
                    while (i < end && Character.isLetterOrDigit(text[i])) {
                        i++;
                    }
                    type = WORD;
                } else if (Character.isDigit(c)) {
                    while (i < end && Character.isDigit(text[i])) {
                        i++;
                    }
                    type = NUMBER;
                } else {
                    // Each other character is a token of its own, so "+=" gives two PUNCTUATION
                    // tokens.
                    type = Character.isWhitespace(c) ? DEFAULT_TOKEN_TYPE : PUNCTUATION;
                }
                tokens.safeAddToken(i - start, type);
            }
            // This is the state the next line's call receives.
            tokens.setState(inString ? State.IN_STRING : State.TEXT);
            return tokens;
        }

        public String getStyleName(int type) {
            return STYLES[type];
        }

        public int getMaxTokenType() {
            return STYLES.length - 1;
        }
    }

    // Gives the pane the syntax document, and one paragraph view per line inside a vertical box.
    static class ExampleKit extends DefaultEditorKit implements ViewFactory {
        /**
         * setEditorKit installs what createDefaultDocument returns, so the pane gets this one
         * document, already filled by open.
         */
        final SyntaxDocument<State> document;
        /**
         * Read by create whenever views are built; the check box flips it.
         */
        boolean wrapped = true;

        ExampleKit(SyntaxDocument<State> document) {
            this.document = document;
        }

        public Document createDefaultDocument() {
            return document;
        }

        public ViewFactory getViewFactory() {
            return this;
        }

        /**
         * The root gets a vertical box, whose child views this factory builds, one per line
         * element.
         */
        public View create(Element element) {
            if (element == document.getDefaultRootElement()) {
                return new BoxView(element, View.Y_AXIS);
            }
            return wrapped ? new TokenizedParagraphWrappedView(element) : new TokenizedParagraphLineView(element);
        }
    }

    static String text(Document document) {
        try {
            // A range from 0 to getLength is always valid, so the checked exception is only
            // rethrown unchecked.
            return document.getText(0, document.getLength());
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void insert(Document document, int position, String text) {
        try {
            document.insertString(position, text, null);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    // The word that holds the position or ends at it, or null. This is what the marker marks.
    static Fragment wordAt(Document document, int position) {
        // Matches come in order, and the scan stops at the first that starts after position. For
        // "ab cd", position 2 gives "ab", because a word ending at the caret counts, and position
        // 3 gives "cd".
        Matcher m = WORDS.matcher(text(document));
        while (m.find() && m.start() <= position) {
            if (position <= m.end()) {
                return new Fragment(m.start(), m.end() - m.start());
            }
        }
        return null;
    }

    // Offers the words of the text that start with the part of the word before the caret.
    static ExpansionInfo complete(Document document, int position) {
        Fragment word = wordAt(document, position);
        // The caret at offset 2 of "hello" gives prefix "he"; with no word at the caret the prefix
        // is empty and every word is offered.
        String prefix = word == null ? "" : text(document).substring(word.getStartOffset(), position);
        TreeSet<String> words = new TreeSet<String>();
        Matcher m = WORDS.matcher(text(document));
        while (m.find()) {
            // A word must be longer than the prefix, so the typed word is never offered itself;
            // the TreeSet drops duplicates and sorts.
            if (m.group().startsWith(prefix) && m.group().length() > prefix.length()) {
                words.add(m.group());
            }
        }
        List<ExpansionOpportunity> opportunities = new ArrayList<ExpansionOpportunity>();
        for (String w : words) {
            opportunities.add(new ExpansionOpportunity() {
                public Icon getIcon() {
                    return null;
                }

                public String getDescription() {
                    return w;
                }

                public void expand() {
                    // Inserts only the missing tail at the caret: prefix "Ct" and word "Ctrl"
                    // insert "rl"; characters after the caret stay.
                    insert(document, position, w.substring(prefix.length()));
                }
            });
        }
        // null when nothing matched tells the manager there are no completions.
        return opportunities.isEmpty() ? null : new ExpansionInfo("Words starting with \"" + prefix + "\"", opportunities);
    }

    static void style(SyntaxDocument<State> document, int type, Color colour, boolean bold) {
        // The style is named by getStyleName for the type, so tokens of that type and their style
        // share a name.
        Style style = document.getStyleContext().addStyle(document.getTokenizer().getStyleName(type), null);
        StyleConstants.setForeground(style, colour);
        StyleConstants.setBold(style, bold);
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(EditorExample::open);
    }

    static void open() {
        SyntaxDocument<State> document = new SyntaxDocument<State>(new ExampleTokenizer());
        style(document, WORD, new Color(0, 0, 140), false);
        style(document, NUMBER, new Color(0, 128, 0), true);
        style(document, STRING, new Color(160, 80, 0), false);
        style(document, PUNCTUATION, new Color(200, 0, 0), true);
        // The text goes in before the kit exists; setEditorKit then installs the document with
        // TEXT in place.
        insert(document, 0, TEXT);
        ExampleKit kit = new ExampleKit(document);
        JEditorPane editor = new JEditorPane();
        editor.setEditorKit(kit);

        Gutter gutter = new Gutter();
        new LineIconsWithActionPanel().install(editor, gutter);
        // wordAt fits MarkAreaSelector's method, so the word at or ending at the caret is marked.
        Marker marker = new Marker(EditorExample::wordAt, new DefaultMarkPainter());
        marker.install(editor);
        gutter.add(marker.createGutterComponent(), BorderLayout.WEST);
        new LineAtCursorClonerOrDeleter().install(editor);
        // Construction alone wires completion to the editor; no reference is kept.
        new CodeCompletionManager(editor, EditorExample::complete);

        JCheckBox wrap = new JCheckBox("Wrap lines", true);
        // Not focusable, so clicking it leaves the keyboard focus in the editor.
        wrap.setFocusable(false);
        wrap.addActionListener(e -> {
            kit.wrapped = wrap.isSelected();
            // Turning editable off and on makes the text UI build its views anew.
            editor.setEditable(false);
            editor.setEditable(true);
        });
        JPanel status = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 2));
        status.add(wrap);
        status.add(new CaretPositionPane(editor));
        status.add(new TextInsertionModeSwitch(editor).createLabelComponent());

        JPanel pane = new JPanel(new BorderLayout());
        pane.add(gutter, BorderLayout.WEST);
        pane.add(new JScrollPane(editor));
        JFrame frame = new JFrame("Editor example");
        frame.add(pane);
        frame.add(status, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(640, 400);
        frame.setVisible(true);
    }
}
