package solvitix.editor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import palio.application.util.Utils;

import solvitix.project.Session;

import torn.editor.context.EditContext;
import torn.editor.context.StorageException;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

/**
 * The edit context of the session's objects: shows an object in an editor in the document that
 * all its editors share, marks it modified on its first edit, and saves its text to the store.
 */
public class ObjectEditContext extends EditContext {
    private final Session session;
    private DocumentSharingContext documentSharingContext;
    /**
     * Set while a shared document is fetched; refilling it with the stored text is no edit.
     */
    private boolean loading;

    public ObjectEditContext(Session session) {
        this.session = session;
    }

    void setDocumentSharingContext(DocumentSharingContext documentSharingContext) {
        this.documentSharingContext = documentSharingContext;
    }

    /**
     * The editor is an ObjectContentEditor.TextEditor, the item an OmeaObjectId or null for no
     * object.
     */
    public void setEditedItem(Object editor, Object item) throws StorageException {
        // Throws ClassCastException for any other kind of editor or item.
        JTextComponent textComponent = ((ObjectContentEditor.TextEditor) editor).getTextComponent();
        final OmeaObjectId id = (OmeaObjectId) item;
        Object shown = textComponent.getClientProperty("content");
        // The item is named first: the semantic tokenizer reads it when the document is tokenized,
        // and listeners of the document change see it.
        textComponent.putClientProperty("content", id);
        Document document;
        if (id == null) {
            document = documentSharingContext.getSharedDocument(null, null, null);
        } else {
            try {
                // Covers the refill of a flagged document with the stored text, which must not
                // mark the item modified.
                loading = true;
                document = documentSharingContext.getSharedDocument(id, session.getTypeId(id), session.getContent(id));
            } catch (OmeaException e) {
                // The object shown before stays shown.
                textComponent.putClientProperty("content", shown);
                throw new StorageException("Cannot open " + id, e);
            } finally {
                loading = false;
            }
            // The property marks a document that already has a listener, so each document gets
            // exactly one. A document remade after collection gets a new one.
            if (document.getProperty(ObjectEditContext.class) == null) {
                document.putProperty(ObjectEditContext.class, id);
                document.addDocumentListener(new DocumentListener() {
                    public void insertUpdate(DocumentEvent e) {
                        if (!loading) {
                            itemModified(id);
                        }
                    }

                    public void removeUpdate(DocumentEvent e) {
                        if (!loading) {
                            itemModified(id);
                        }
                    }

                    // Attribute changes such as highlighting are not edits.
                    public void changedUpdate(DocumentEvent e) {
                    }
                });
            }
        }
        // Setting the same document again would reset the component's view of it, so it is
        // skipped.
        if (textComponent.getDocument() != document) {
            textComponent.setDocument(document);
        }
    }

    protected void store(Object item) throws StorageException {
        Document document = documentSharingContext.getSharedDocument((OmeaObjectId) item);
        // With no cached document, nothing is written and no error is raised.
        if (document != null) {
            try {
                session.setContent((OmeaObjectId) item, document.getText(0, document.getLength()));
            } catch (OmeaException | BadLocationException e) {
                throw new StorageException("Cannot save " + item, e);
            }
        }
    }

    /**
     * The stored text is put back into the document before listeners hear of the revoke.
     */
    protected void restore(Object item) {
        Document document = documentSharingContext.getSharedDocument((OmeaObjectId) item);
        if (document != null) {
            try {
                Utils.setText(document, session.getContent((OmeaObjectId) item));
            } catch (OmeaException e) {
                // An object gone from the store keeps its text.
            }
        }
    }
}
