/*
 * Checks that the analyzer's model shapes what a shown Palio page displays: token types refined by
 * model elements, and yellow underlines from local and global inspections. The first test edits
 * the shown document and polls until the model is regenerated. The second feeds lines through the
 * analyzer's tokenizer wrapped around EmptyTokenizer, whose one token per line the model elements
 * cut up.
 */
package solvitix.editor.features.semantic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static torn.editor.TestSupport.onEdt;
import static torn.editor.TestSupport.waitFor;

import javax.swing.JEditorPane;
import javax.swing.text.Element;

import org.junit.Test;

import pl.com.torn.jpalio.lang.highlighting.ParagraphContext;
import pl.com.torn.jpalio.lang.highlighting.tokenizer.EmptyTokenizer;

import solvitix.AppFixture;
import solvitix.model.palio.PalioInternalModel;

import torn.editor.syntax.InspectionSet;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;
import torn.editor.syntax.TypedFragment;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;

public class SemanticAnalyzerTest {
    /**
     * Each token as length:type.
     */
    private static String tokens(TokenSet<?> tokens) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < tokens.getTokenCount(); i++) {
            b.append(i == 0 ? "" : " ").append(tokens.getTokenLength(i)).append(':').append(tokens.getTokenType(i));
        }
        return b.toString();
    }

    /**
     * The underlined ranges as start-end, all yellow.
     */
    private static String underlines(SyntaxDocument document) {
        Element root = document.getDefaultRootElement();
        // The helper fails on any underline that is not YELLOW.
        InspectionSet set = (InspectionSet) root.getAttributes().getAttribute(SyntaxDocument.SemanticAttribute);
        StringBuilder b = new StringBuilder();
        for (TypedFragment f : set.getFragments(0, root.getEndOffset())) {
            assertEquals(InspectionSet.YELLOW, f.getType());
            b.append(b.length() == 0 ? "" : " ").append(f.getStartOffset()).append('-').append(f.getEndOffset());
        }
        return b.toString();
    }

    @Test
    public void editsRegenerateTheModelWhoseTypesAndInspectionsTheDocumentShows() throws Exception {
        AppFixture app = new AppFixture();
        OmeaObjectId page = app.palio("page", "$f(@a) {  }");
        // One-element arrays carry the document and the model out of the lambdas, which may
        // capture only effectively final locals.
        SyntaxDocument[] shown = new SyntaxDocument[1];
        onEdt(() -> {
            SyntaxDocument document = shown[0] = app.show(page);
            // The call's bracket takes the call's type; the block keeps the plain tokens.
            TokenSet<?> line = (TokenSet<?>) document.getDefaultRootElement().getElement(0).getAttributes()
                    .getAttribute(SyntaxDocument.TokenSetAttribute);
            // $f( is 3 characters of type 1, @a 2 of type 2 and ) 1 of type 1; spaces are type 0,
            // braces type 4, and the last token is the line's end.
            assertEquals("3:1 2:2 1:1 1:0 1:4 2:0 1:4 1:0", tokens(line));
            // The empty block (local inspection) and the variable named once (global inspection).
            assertEquals("3-5 7-11", underlines(document));
            // Inserting at 6 puts a second @a before the block, so 3-5 stays and the block's
            // underline shifts by 3 to 10-14.
            document.insertString(6, " @a", null);
            // Until the next analysis the underlines move with the text.
            assertEquals("3-5 10-14", underlines(document));
        });
        PalioInternalModel[] model = new PalioInternalModel[1];
        // waitFor polls until the regenerated model holds the edited text.
        assertTrue(waitFor(() -> (model[0] = app.analyzer.getPalioModelGenerationEngine().getInternalModel(page))
                .getText().equals("$f(@a) @a {  }")));
        onEdt(() -> {
            assertEquals(3, model[0].getChildren().size());
            // @a now appears twice, so its underline is gone and only the block's underline is
            // left.
            assertEquals("10-14", underlines(shown[0]));
        });
    }

    @Test
    public void modelElementsSplitLineTokensAndAreClippedToEachLine() throws Exception {
        onEdt(() -> {
            // The tokenizer looks up the model through the pane's content property, as the no
            // model case at the end shows.
            SemanticAnalyzer analyzer = new SemanticAnalyzer(null);
            JEditorPane pane = new JEditorPane();
            analyzer.install(pane);
            OmeaObjectId id = new SimplePool.Id("x");
            pane.putClientProperty("content", id);
            // A string that goes on in the next line, and a variable inside the one token of its line.
            String text = "ab \"x\ny\" @v e\n";
            analyzer.getPalioModelGenerationEngine().generate(id, text);
            Tokenizer<ParagraphContext> tokenizer = analyzer.getTokenizer((Tokenizer) new EmptyTokenizer());
            char[] chars = text.toCharArray();
            // Offsets 0-6 are ab and a space in plain type, then the string's first 3 characters,
            // cut at the line end.
            assertEquals("3:0 3:3", tokens(tokenizer.tokenizeLine(null, chars, 0, 6, 0)));
            // From offset 6 come the rest of the string (y and its quote), a space, @v as type 2,
            // and then the plain rest.
            assertEquals("2:3 1:0 2:2 3:0", tokens(tokenizer.tokenizeLine(null, chars, 6, 8, 6)));
            pane.putClientProperty("content", new SimplePool.Id("no model"));
            // With no model for the id, the line stays as EmptyTokenizer's single plain token.
            assertEquals("6:0", tokens(tokenizer.tokenizeLine(null, chars, 0, 6, 0)));
        });
    }
}
