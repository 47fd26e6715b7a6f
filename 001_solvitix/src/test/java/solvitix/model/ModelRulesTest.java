package solvitix.model;

import static org.junit.Assert.assertEquals;

import org.antlr.runtime.RecognitionException;
import org.junit.Test;

import pl.com.torn.jpalio.grammar.PalioParser;
import pl.com.torn.jpalio.grammar.PalioRecognitionExceptionResolver;

import solvitix.model.inspection.DocumentInspectionsSet;

import torn.editor.syntax.TypedFragment;

public class ModelRulesTest {
    private static String fragments(DocumentInspectionsSet set, int start, int end) {
        StringBuilder b = new StringBuilder();
        for (TypedFragment f : set.getFragments(start, end)) {
            b.append(b.length() == 0 ? "" : " ").append(f.getStartOffset()).append('-').append(f.getEndOffset()).append(':').append(f.getType());
        }
        return b.toString();
    }

    @Test
    public void inspectionSetsReplaceDeleteAndFollowEdits() {
        DocumentInspectionsSet set = new DocumentInspectionsSet();
        set.replaceToken(2, 8, 1);
        set.replaceToken(4, 6, 2);
        assertEquals("2-4:1 4-6:2 6-8:1", fragments(set, 0, 100));
        set.deleteTokens(3, 7);
        set.replaceToken(10, 12, 3);
        assertEquals("2-3:1 7-8:1 10-12:3", fragments(set, 0, 100));
        assertEquals("7-8:1", fragments(set, 3, 10));

        // A fragment at the insert moves with the text, one around it grows.
        set.updateAfterInsert(2, 5);
        set.updateAfterInsert(16, 1);
        assertEquals("7-8:1 12-13:1 15-18:3", fragments(set, 0, 100));
        // A fragment removed whole is dropped, one removed in part shrinks.
        set.updateAfterRemove(11, 3);
        assertEquals("7-8:1 12-15:3", fragments(set, 0, 100));
        set.updateAfterRemove(13, 5);
        assertEquals("7-8:1 12-13:3", fragments(set, 0, 100));
    }

    private static String errors(String text) {
        PalioParser parser = new PalioParser(text);
        parser.parse();
        StringBuilder b = new StringBuilder();
        for (RecognitionException e : parser.getErrors()) {
            b.append(b.length() == 0 ? "" : ", ").append(e.line).append(':').append(e.charPositionInLine).append(' ')
                    .append(PalioRecognitionExceptionResolver.getExceptionMessage(e));
        }
        return b.toString();
    }

    @Test
    public void parserErrorsGiveLineColumnAndMessage() {
        assertEquals("", errors("$f(@a, \"s\") {x}"));
        assertEquals("2:9 missing ')' at end of text", errors("x\n$f(@a, @b"));
        assertEquals("1:4 missing '\"' at end of text", errors("a \"b"));
        assertEquals("1:2 unexpected '}'", errors("a }"));
        assertEquals("2:5 expected ')' but found '}'", errors("{\n $f( }"));
    }
}
