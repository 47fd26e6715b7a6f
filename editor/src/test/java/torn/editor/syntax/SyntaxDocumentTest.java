/*
 * Tests SyntaxDocument with the block tokenizer from TestSupport, whose Depth state passes from
 * line to line: token sets that cover each line, retokenizing of following lines only while a
 * line's end state changes, one changed-update event per edit, token lookup and walking across
 * line breaks, switching the tokenizer, and index lookup in a DefaultTokenSet. Each test builds
 * its document through document(), which starts collecting changed-update events only after the
 * initial text is in.
 */
package torn.editor.syntax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static torn.editor.TestSupport.BLOCK;
import static torn.editor.TestSupport.BRACE;
import static torn.editor.TestSupport.TEXT;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Element;

import org.junit.Test;

import torn.editor.TestSupport.BlockTokenizer;
import torn.editor.TestSupport.Depth;

public class SyntaxDocumentTest {
    private final List<DocumentEvent> changes = new ArrayList<DocumentEvent>();

    /**
     * A document holding the text, whose changed events are collected from then on.
     */
    private SyntaxDocument<Depth> document(String text, boolean tokenized) throws Exception {
        SyntaxDocument<Depth> doc = tokenized ? new SyntaxDocument<Depth>(new BlockTokenizer()) : new SyntaxDocument<Depth>();
        doc.insertString(0, text, null);
        // Added after the insert, so the event of the initial tokenizing is not collected;
        // insertions and removals are ignored.
        doc.addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
            }

            public void removeUpdate(DocumentEvent e) {
            }

            public void changedUpdate(DocumentEvent e) {
                changes.add(e);
            }
        });
        return doc;
    }

    private static TokenSet tokens(SyntaxDocument<?> doc, int line) {
        return (TokenSet) doc.getDefaultRootElement().getElement(line).getAttributes().getAttribute(SyntaxDocument.TokenSetAttribute);
    }

    @Test
    public void tokensCoverEveryLineAndCarryStateAcrossLines() throws Exception {
        SyntaxDocument<Depth> doc = document("a{\nb\n", true);
        // Appending at offset 5, the end, gives "a{\nb\nc}\nd", four lines.
        doc.insertString(5, "c}\nd", null);
        Element root = doc.getDefaultRootElement();
        assertEquals(4, root.getElementCount());
        for (int i = 0; i < 4; i++) {
            TokenSet ts = tokens(doc, i);
            Element line = root.getElement(i);
            // Token offsets are relative to the line start, so the last token ends at the line's
            // length, newline included; for "b\n" that is 2.
            assertEquals(line.getEndOffset() - line.getStartOffset(), ts.getTokenEndOffset(ts.getTokenCount() - 1));
        }
        // Offsets 3 and 5 hold b and c inside the braces; offset 8 holds d after the closing
        // brace.
        assertEquals(BLOCK, doc.getTokenInfoForPosition(3).getTokenType());
        assertEquals(BLOCK, doc.getTokenInfoForPosition(5).getTokenType());
        assertEquals(TEXT, doc.getTokenInfoForPosition(8).getTokenType());
    }

    @Test
    public void editsRetokenizeFollowingLinesOnlyWhileTheEndStateChanges() throws Exception {
        SyntaxDocument<Depth> doc = document("a{\nb\nc}\nd", true);
        doc.remove(1, 1);
        // "a\n" and "b\n" end in another state now; "c}\n" is rebuilt too, and the walk stops there.
        assertEquals(1, changes.size());
        DocumentEvent e = changes.get(0);
        assertTrue(e instanceof SyntaxDocument.TokenSetUpdateEvent);
        assertEquals(0, e.getOffset());
        assertEquals(4, e.getLength());
        assertEquals(TEXT, doc.getTokenInfoForPosition(4).getTokenType());

        TokenSet lastLine = tokens(doc, 2);
        doc.insertString(3, "x", null);
        assertEquals(1, changes.size());
        assertSame(lastLine, tokens(doc, 2));

        // Putting the brace back changes the end states of "a{\n" and "bx\n", so the event spans
        // offsets 0 to 6 and the c at 6 is in a block again.
        doc.insertString(1, "{", null);
        assertEquals(2, changes.size());
        assertEquals(0, changes.get(1).getOffset());
        assertEquals(6, changes.get(1).getLength());
        assertEquals(BLOCK, doc.getTokenInfoForPosition(6).getTokenType());
    }

    @Test
    public void tokenInfoAndWalkerGiveTokensAcrossLineBreaks() throws Exception {
        SyntaxDocument<Depth> doc = document("a{\nbx\nc}", true);
        // In "a{\nbx\nc}" offset 4 is x, and its token "bx\n" runs from 3 to 6, newline included;
        // the style name is "type" followed by the type.
        TokenInfo info = doc.getTokenInfoForPosition(4);
        assertEquals("bx\n", info.getTokenText());
        assertEquals(3, info.getTokenStartOffset());
        assertEquals(6, info.getTokenEndOffset());
        assertEquals("type" + BLOCK, info.getTokenStyle());

        // The walker starts on the token holding offset 4; previous reaches "{\n", two nexts pass
        // "bx\n" to "c" at 6, one more reaches the brace at 7, and at the end next returns false
        // and leaves the walker where it was.
        TokenWalker walker = doc.getTokenWalkerForPosition(4);
        assertTrue(walker.previous());
        assertEquals("{\n", walker.getTokenText());
        assertEquals(1, walker.getTokenStartOffset());
        assertEquals(BRACE, walker.getTokenType());
        assertTrue(walker.next());
        assertTrue(walker.next());
        assertEquals("c", walker.getTokenText());
        assertEquals(6, walker.getTokenStartOffset());
        assertTrue(walker.next());
        assertEquals(7, walker.getTokenStartOffset());
        assertFalse(walker.next());
        assertEquals(7, walker.getTokenStartOffset());
    }

    @Test
    public void setTokenizerRetokenizesTheWholeDocument() throws Exception {
        final SyntaxDocument<Depth> doc = document("a{\nb", false);
        // Without a tokenizer token queries throw, yet each line still has a token set with a
        // single token.
        assertThrows(IllegalStateException.class, () -> doc.getTokenInfoForPosition(0));
        assertEquals(1, tokens(doc, 0).getTokenCount());
        doc.setTokenizer(new BlockTokenizer());
        assertEquals(BRACE, doc.getTokenInfoForPosition(1).getTokenType());
        assertEquals(BLOCK, doc.getTokenInfoForPosition(3).getTokenType());
        assertEquals(1, changes.size());
        assertEquals(doc.getLength(), changes.get(0).getLength());
    }

    @Test
    public void tokenIndexAtPositionFindsTheHoldingTokenAndClampsToTheLast() {
        DefaultTokenSet<Depth> ts = new DefaultTokenSet<Depth>();
        // The first argument acts as a length: the zero-length BRACE token is dropped, so BLOCK
        // becomes token 1, running from 2 to 5.
        ts.safeAddToken(2, TEXT);
        ts.safeAddToken(0, BRACE);
        ts.safeAddToken(3, BLOCK);
        assertEquals(2, ts.getTokenCount());
        assertEquals(BLOCK, ts.getTokenType(1));
        assertEquals(2, ts.getTokenStartOffset(1));
        // Offsets 0 and 1 lie in token 0, 2 to 4 in token 1, and 5 and beyond, past the end, are
        // clamped to the last token.
        int[] expected = {0, 0, 1, 1, 1, 1, 1};
        int[] positions = {0, 1, 2, 4, 5, 9, 100};
        for (int i = 0; i < positions.length; i++) {
            assertEquals("position " + positions[i], expected[i], ts.getTokenIndexAtPosition(positions[i]));
        }
    }
}
