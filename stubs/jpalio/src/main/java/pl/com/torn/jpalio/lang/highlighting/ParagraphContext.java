// Stand-in for the Palio language library's ParagraphContext: the tokenizer state at a line end.
package pl.com.torn.jpalio.lang.highlighting;

import torn.editor.syntax.ParagraphState;

public final class ParagraphContext implements ParagraphState {
    /**
     * The line ends in plain text or code.
     */
    public static final int NORMAL = 0;
    /**
     * The line ends inside a string or a comment that goes on in the next line.
     */
    public static final int OPEN = 1;

    private final int state;

    public ParagraphContext(int state) {
        this.state = state;
    }

    /**
     * The state at the start of a line, given the previous line's context or null for the first.
     */
    public static int stateOf(ParagraphContext context) {
        return context == null ? NORMAL : context.state;
    }

    public boolean equals(Object o) {
        return o instanceof ParagraphContext && ((ParagraphContext) o).state == state;
    }

    public int hashCode() {
        return state;
    }
}
