/*
 * Tests, through AppFixture, how editors of one object share one document and how the edit
 * context's per-item and all-item events act on those documents. Each test runs its Swing work on
 * the event thread through onEdt over a fresh store, and checks document identity, text, modified
 * state and undo history after each step. One test shows highlighting levels switching a
 * document's tokenizer per object; another that opening an unknown object fails and leaves the
 * selection alone.
 */
package solvitix.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static solvitix.AppFixture.MISC;
import static solvitix.AppFixture.text;
import static torn.editor.TestSupport.onEdt;
import static torn.editor.TestSupport.press;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

import pl.com.torn.jpalio.lang.highlighting.tokenizer.EmptyTokenizer;
import pl.com.torn.jpalio.lang.highlighting.tokenizer.GroovyTokenizer;
import pl.com.torn.jpalio.lang.highlighting.tokenizer.PalioTokenizer;

import solvitix.AppFixture;
import solvitix.project.Session;

import torn.editor.context.StorageException;
import torn.editor.syntax.SyntaxDocument;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;

public class DocumentSharingContextTest {
    /**
     * Ctrl+Z, sent by press to a text component to undo through its key bindings.
     */
    private static final KeyStroke UNDO = KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK);

    /**
     * The undo-after-save preference lives in a global preference node shared by all tests, and
     * one test turns it off, so it is set back after each test.
     */
    @After
    public void restoreUndoAfterSave() {
        MISC.putBoolean("undo-after-save-enabled", true);
    }

    /**
     * A cloned editor set to the page gets the very document the main editor shows, which is also
     * what the sharing context hands out; another object gets its own document. The level is kept
     * per object: changing the page's leaves the script's at syntax.
     */
    @Test
    public void editorsOfAnObjectShareOneDocumentTokenizedAtItsLevel() throws Exception {
        AppFixture app = new AppFixture();
        OmeaObjectId page = app.palio("page", "$f(@a)");
        OmeaObjectId script = app.session.addObject("script", Session.GROOVY_TYPE, "def x = 1");
        onEdt(() -> {
            SyntaxDocument pageDocument = app.show(page);
            ObjectContentEditor.TextEditor clone = app.editor.cloneEditor(new ArrayList<>(), false, true, Collections.emptyMap());
            app.editContext.setEditedItem(clone, page);
            assertSame(pageDocument, clone.getTextComponent().getDocument());
            DocumentSharingContext sharing = app.editor.getDocumentSharingContext();
            assertSame(pageDocument, sharing.getSharedDocument(page));
            SyntaxDocument scriptDocument = app.show(script);
            assertNotSame(pageDocument, scriptDocument);
            assertEquals("def x = 1", text(scriptDocument));

            // Semantic is the default level; its tokenizer wraps the one of the object's language.
            assertEquals("SemanticAnalyzerTokenizer", scriptDocument.getTokenizer().getClass().getSimpleName());
            // Style names depend on the language: the script's tokenizer answers Groovy styles,
            // the page's Palio ones.
            assertEquals("GroovyKeyword", scriptDocument.getTokenizer().getStyleName(GroovyTokenizer.KEYWORD));
            assertEquals("PalioVariable", pageDocument.getTokenizer().getStyleName(PalioTokenizer.VARIABLE));
            // Syntax level drops the semantic wrapper and leaves the language's own tokenizer;
            // none leaves EmptyTokenizer.
            sharing.setHighlightingLevel(script, DocumentSharingContext.LEVEL_SYNTAX);
            sharing.setHighlightingLevel(page, DocumentSharingContext.LEVEL_SYNTAX);
            assertSame(GroovyTokenizer.class, scriptDocument.getTokenizer().getClass());
            assertSame(PalioTokenizer.class, pageDocument.getTokenizer().getClass());
            sharing.setHighlightingLevel(page, DocumentSharingContext.LEVEL_NONE);
            assertSame(EmptyTokenizer.class, pageDocument.getTokenizer().getClass());
            assertEquals(DocumentSharingContext.LEVEL_NONE, sharing.getHighlightingLevel(page));
            assertEquals(DocumentSharingContext.LEVEL_SYNTAX, sharing.getHighlightingLevel(script));
        });
    }

    /**
     * One object's events: an edit survives switching to b and back, save writes the text to the
     * store, reload leaves an edited document alone while revoke replaces it with the stored text,
     * and itemDeleted discards the document of an unedited object.
     */
    @Test
    public void eventsOfOneItemKeepRefillOrDropItsDocument() throws Exception {
        AppFixture app = new AppFixture();
        OmeaObjectId a = app.palio("a", "one");
        OmeaObjectId b = app.palio("b", "two");
        JTextComponent textComponent = app.editor.getEditor().getTextComponent();
        onEdt(() -> {
            // show returns the document now in the main editor, so the insert edits a.
            app.show(a).insertString(0, "x", null);
            assertTrue(app.editContext.isItemModified(a));
            app.show(b);
            app.show(a);

            // With undo after save the saved edit can still be undone.
            app.editContext.save(a);
            assertEquals("xone", app.session.getContent(a));
            // Undo removes the saved x, so the document again differs from the stored "xone".
            press(textComponent, UNDO);
            assertEquals("one", text(textComponent.getDocument()));

            app.session.setContent(a, "stored");
            app.editContext.reload(a);
            // reload kept the edited text "one" although the store holds "stored".
            assertEquals("one", text(textComponent.getDocument()));
            // revoke discards the edits and takes "stored"; the next reload, of an unedited
            // document, takes "fresh".
            app.editContext.revoke(a);
            assertEquals("stored", text(textComponent.getDocument()));
            app.session.setContent(a, "fresh");
            app.editContext.reload(a);
            assertEquals("fresh", text(textComponent.getDocument()));

            // A deleted object that was never edited loses its document; it is shown anew.
            SyntaxDocument before = app.show(b);
            app.editContext.itemDeleted(b);
            assertNotSame(before, textComponent.getDocument());
            assertEquals("two", text(textComponent.getDocument()));

            // Without undo after save, saving and revoking forget the history.
            MISC.putBoolean("undo-after-save-enabled", false);
            app.show(a);
            textComponent.getDocument().insertString(0, "y", null);
            app.editContext.save(a);
            // Save cleared the history, so Ctrl+Z leaves "yfresh"; after z and a revoke the text
            // is the stored "yfresh" and Ctrl+Z again finds nothing to undo.
            press(textComponent, UNDO);
            assertEquals("yfresh", text(textComponent.getDocument()));
            textComponent.getDocument().insertString(0, "z", null);
            app.editContext.revoke(a);
            press(textComponent, UNDO);
            assertEquals("yfresh", text(textComponent.getDocument()));
        });
    }

    /**
     * Edits in two documents are written by saveAll, dropped by revokeAll back to the saved texts,
     * and reloadAll replaces only the unedited document.
     */
    @Test
    public void eventsOfAllItemsSaveRevokeAndReloadEveryDocument() throws Exception {
        AppFixture app = new AppFixture();
        OmeaObjectId a = app.palio("a", "one");
        OmeaObjectId b = app.palio("b", "two");
        onEdt(() -> {
            SyntaxDocument documentB = app.show(b);
            SyntaxDocument documentA = app.show(a);
            documentA.insertString(0, "x", null);
            documentB.insertString(0, "y", null);
            app.editContext.saveAll();
            assertEquals("xone", app.session.getContent(a));
            assertEquals("ytwo", app.session.getContent(b));

            documentA.insertString(0, "x", null);
            documentB.insertString(0, "y", null);
            app.editContext.revokeAll();
            assertFalse(app.editContext.isItemModified(b));
            assertEquals("xone", text(documentA));
            assertEquals("ytwo", text(documentB));

            // An unmodified document takes the stored text when it is next asked for.
            documentA.insertString(0, "x", null);
            app.session.setContent(a, "A");
            app.session.setContent(b, "B");
            app.editContext.reloadAll();
            // documentA holds an edit, so reloadAll left "xxone" in place of "A".
            assertEquals("xxone", text(documentA));
            assertEquals("B", text(app.show(b)));
            assertFalse(app.editContext.isItemModified(b));
        });
    }

    /**
     * Opening an id the store lacks throws StorageException naming it, and the main editor stays
     * on a.
     */
    @Test
    public void anObjectMissingFromTheStoreIsNotShown() throws Exception {
        AppFixture app = new AppFixture();
        OmeaObjectId a = app.palio("a", "one");
        onEdt(() -> {
            app.show(a);
            StorageException e = assertThrows(StorageException.class,
                    () -> app.editContext.setEditedItem(app.editor.getEditor(), new SimplePool.Id("gone")));
            assertEquals("Cannot open gone", e.getMessage());
            assertSame(a, app.editor.getContentSelector().getSelectedItem());
        });
    }
}
