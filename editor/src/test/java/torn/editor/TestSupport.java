package torn.editor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.function.BooleanSupplier;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BoxView;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.ParagraphState;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenizedParagraphLineView;
import torn.editor.syntax.TokenizedParagraphWrappedView;
import torn.editor.syntax.Tokenizer;

/**
 * Helpers shared by the editor tests: a small tokenizer, a syntax pane, a frame, key presses and
 * waiting on the event thread.
 */
public final class TestSupport {
    /**
     * Token types run from 0 to BLOCK, the value getMaxTokenType reports; getStyleName turns them
     * into "type0" to "type2".
     */
    public static final int TEXT = 0, BRACE = 1, BLOCK = 2;

    private TestSupport() {
    }

    /**
     * Like Runnable, but run may throw checked exceptions, which onEdt hands back to the caller.
     */
    public interface Task {
        void run() throws Exception;
    }

    /**
     * Block depth at a line end; a '{' opens a block and a '}' closes one, also across lines.
     */
    public static final class Depth implements ParagraphState {
        final int depth;

        Depth(int depth) {
            this.depth = depth;
        }

        /**
         * States with the same depth are equal, so a line whose end depth has not changed ends in
         * the same state as before.
         */
        public boolean equals(Object o) {
            return o instanceof Depth && ((Depth) o).depth == depth;
        }

        public int hashCode() {
            return depth;
        }
    }

    /**
     * Braces are BRACE tokens, text inside a block is BLOCK, other text is TEXT. Runs of one type
     * make one token, and the newline belongs to the last one.
     */
    public static final class BlockTokenizer implements Tokenizer<Depth> {
        public DefaultTokenSet<Depth> tokenizeLine(Depth state, char[] text, int offset, int count, int lineStart) {
            DefaultTokenSet<Depth> tokens = new DefaultTokenSet<Depth>();
            // A null state stands for the first line, which starts outside any block.
            int depth = state == null ? 0 : state.depth;
            int runType = -1, runLength = 0;
            for (int i = offset; i < offset + count; i++) {
                char c = text[i];
                // The type is taken before the depth changes, so a brace is always BRACE and the
                // text after a '{' is BLOCK.
                int type = c == '{' || c == '}' ? BRACE : depth > 0 ? BLOCK : TEXT;
                if (c == '{') {
                    depth++;
                } else if (c == '}' && depth > 0) {
                    // A '}' outside any block leaves the depth at 0 instead of going negative.
                    depth--;
                }
                // A newline joins whatever run is open, even a brace run; braces never join each
                // other, so "{{" gives two tokens.
                boolean joins = c == '\n' && runType != -1 || type == runType && type != BRACE;
                if (!joins) {
                    // The first character always ends the empty starting run of type -1;
                    // safeAddToken skips zero-length tokens, so that run is never added.
                    tokens.safeAddToken(runLength, runType);
                    runType = type;
                    runLength = 0;
                }
                runLength++;
            }
            // Flushes the last run; for an empty line only the skipped zero-length run is left.
            tokens.safeAddToken(runLength, runType);
            // The end depth becomes the starting state of the next line.
            tokens.setState(new Depth(depth));
            return tokens;
        }

        public String getStyleName(int token) {
            return "type" + token;
        }

        public int getMaxTokenType() {
            return BLOCK;
        }
    }

    /**
     * A pane whose document is a SyntaxDocument and whose lines are paragraph views.
     */
    public static JEditorPane syntaxPane(final boolean wrapped) {
        JEditorPane pane = new JEditorPane();
        pane.setEditorKit(new DefaultEditorKit() {
            public Document createDefaultDocument() {
                return new SyntaxDocument<Depth>(new BlockTokenizer());
            }

            public ViewFactory getViewFactory() {
                return new ViewFactory() {
                    public View create(Element e) {
                        // Only the root has no parent; it stacks the line views vertically, and
                        // each line element gets a paragraph view.
                        if (e.getParentElement() == null) {
                            return new BoxView(e, View.Y_AXIS);
                        }
                        return wrapped ? new TokenizedParagraphWrappedView(e) : new TokenizedParagraphLineView(e);
                    }
                };
            }
        });
        return pane;
    }

    /**
     * Shows the component alone in a frame of the given size and waits until it is showing.
     */
    public static JFrame show(final Component c, final int width, final int height) throws Exception {
        // A one-element array lets the lambda hand the frame out.
        final JFrame[] frame = new JFrame[1];
        onEdt(() -> {
            frame[0] = new JFrame();
            c.setPreferredSize(new java.awt.Dimension(width, height));
            frame[0].add(c);
            frame[0].pack();
            frame[0].setVisible(true);
        });
        // Showing becomes true only once the frame is realized, so it is polled and not asserted
        // at once.
        waitFor(c::isShowing);
        return frame[0];
    }

    /**
     * Runs the action bound to the key stroke, as a key press would; a typed key stroke carries
     * its character as the command.
     */
    public static void press(JComponent c, KeyStroke stroke) {
        Object key = c.getInputMap().get(stroke);
        // A typed stroke such as getKeyStroke('x') has a character, which the typed-key action
        // inserts; pressed strokes have CHAR_UNDEFINED and give a null command.
        String command = stroke.getKeyChar() == KeyEvent.CHAR_UNDEFINED ? null : String.valueOf(stroke.getKeyChar());
        c.getActionMap().get(key).actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, command));
    }

    /**
     * Must not be called on the event thread, because SwingUtilities.invokeAndWait refuses to run
     * there.
     */
    public static void onEdt(final Task task) throws Exception {
        // The failure is caught on the event thread and rethrown here unwrapped, so an
        // AssertionError fails the test as itself and not inside an InvocationTargetException.
        final Throwable[] failure = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        } else if (failure[0] != null) {
            throw (Exception) failure[0];
        }
    }

    /**
     * Polls the condition on the event thread for up to five seconds and tells if it came true.
     */
    public static boolean waitFor(final BooleanSupplier condition) throws Exception {
        final boolean[] result = new boolean[1];
        // 100 polls with 50 ms pauses give about five seconds; on timeout this returns false, and
        // the caller does the asserting.
        for (int i = 0; i < 100 && !result[0]; i++) {
            onEdt(() -> result[0] = condition.getAsBoolean());
            if (!result[0]) {
                Thread.sleep(50);
            }
        }
        return result[0];
    }
}
