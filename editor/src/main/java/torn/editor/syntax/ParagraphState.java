package torn.editor.syntax;

/**
 * The state a tokenizer is in at the end of a line, handed to the tokenizing of the next line.
 * Two states are the same when they are equal.
 */
public interface ParagraphState {
}
