/*
 * Builds the content editor: a TextEditor, a JEditorPane with a gutter in a scroll pane, whose kit
 * makes SyntaxDocuments over one shared StyleContext, plus a status line with Save, Revoke, Reload
 * and Compare actions and a highlighting-level slider. The object shown is the text component's
 * "content" client property; the content selector reads it and changes it only through
 * editContext.setEditedItem. Refresher listeners on the edit context call setEditedItem again when
 * a shown object is saved, revoked, reloaded or deleted. The slider keeps a per-object
 * highlighting level in the DocumentSharingContext and reruns the semantic analysis on change.
 */
package solvitix.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BoxView;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleContext;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import solvitix.editor.compare.FileComparisonPane;
import solvitix.editor.features.LineNumberingFeature;
import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.editor.features.UndoRedoFeature;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.project.Session;

import torn.editor.context.EditContext;
import torn.editor.context.EditContextEvent;
import torn.editor.context.EditContextListener;
import torn.editor.context.StorageException;
import torn.editor.features.TextInsertionModeSwitch;
import torn.editor.gutter.Gutter;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenizedParagraphLineView;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.selectors.Selector;
import torn.prefs.Preferences;
import torn.util.Disposable;

/**
 * The editor of an object's content, with its status line. The object shown is chosen through
 * the content selector.
 */
public class ObjectContentEditor {
    /**
     * Feature switches are read from this node, keyed by the feature class's simple name.
     */
    private static final Preferences featuresPreferences = Preferences.getGlobalInstance().node("/gui/editor/features");

    private final Session session;
    private final ObjectEditContext editContext;
    private final SemanticAnalyzer semanticAnalyzer;
    /**
     * One StyleContext serves every document of this editor and of the sharing context; its styles
     * are added in the constructor before any document exists.
     */
    private final StyleContext styleContext = new StyleContext();
    private final DocumentSharingContext documentSharingContext;
    private final TextEditor editor;
    private final EditorStatusLine statusLine;
    private final JPanel component = new JPanel(new BorderLayout());

    /**
     * Reads the shown object from the "content" client property, so it yields null while nothing
     * is shown.
     */
    private final Selector<OmeaObjectId> contentSelector = new Selector<OmeaObjectId>() {
        public OmeaObjectId getSelectedItem() {
            return (OmeaObjectId) editor.getTextComponent().getClientProperty("content");
        }

        public void setSelectedItem(OmeaObjectId item) {
            try {
                // A failing load is reported in a dialog; the slider below is updated either way.
                editContext.setEditedItem(editor, item);
            } catch (StorageException e) {
                showError(e);
            }
            // Setting the slider fires its change listener, which returns early because the value
            // already equals the stored level, so showing an object does not rerun the analysis.
            statusLine.getHighlightingLevelSlider().setValue(documentSharingContext.getHighlightingLevel(item));
        }
    };

    public ObjectContentEditor(Session session, ObjectEditContext editContext, SemanticAnalyzer semanticAnalyzer) {
        this.session = session;
        this.editContext = editContext;
        this.semanticAnalyzer = semanticAnalyzer;
        SyntaxHighlightingFeature.addStyles(styleContext);
        // The main editor is left to right and forces no feature, so the preferences decide which
        // features it gets.
        editor = new TextEditor(true, Collections.<Class, Boolean>emptyMap());
        semanticAnalyzer.install(editor.getTextComponent());
        // The sharing context is built from the edit context and the analyzer and then handed back
        // to the edit context; this has to happen before the first setEditedItem at the end of the
        // constructor.
        documentSharingContext = new DocumentSharingContext(session, styleContext, editContext, semanticAnalyzer);
        editContext.setDocumentSharingContext(documentSharingContext);
        // The main editor is refreshed on edit context events just like a non-anonymous clone.
        editContext.addEditContextListener(new Refresher(editor));

        Object[] actions = {
            new ItemAction("Save") {
                void perform(OmeaObjectId item) throws StorageException {
                    ObjectContentEditor.this.editContext.save(item);
                }
            },
            new ItemAction("Revoke") {
                void perform(OmeaObjectId item) {
                    ObjectContentEditor.this.editContext.revoke(item);
                }
            },
            new ItemAction("Reload") {
                void perform(OmeaObjectId item) {
                    ObjectContentEditor.this.editContext.reload(item);
                }
            },
            null,
            new ItemAction("Compare") {
                void perform(OmeaObjectId item) throws Exception {
                    // Compares the session's content, labelled "stored", with the item itself,
                    // labelled by its id.
                    new FileComparisonPane(ObjectContentEditor.this, "stored", ObjectContentEditor.this.session.getContent(item),
                            item.toString(), item).showInFrame();
                }
            }};
        statusLine = new EditorStatusLine(editor.getTextComponent(), new TextInsertionModeSwitch(editor.getTextComponent()), actions);
        final JSlider slider = statusLine.getHighlightingLevelSlider();
        slider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                OmeaObjectId item = contentSelector.getSelectedItem();
                // Acts only once dragging ends and only when the value differs from the level
                // stored for the object shown.
                if (!slider.getValueIsAdjusting() && slider.getValue() != documentSharingContext.getHighlightingLevel(item)) {
                    documentSharingContext.setHighlightingLevel(item, slider.getValue());
                    ObjectContentEditor.this.semanticAnalyzer.analyze();
                }
            }
        });
        component.add(editor.getPane(), BorderLayout.CENTER);
        component.add(statusLine, BorderLayout.SOUTH);
        // Runs last, once every field is set: the edit context gets a null item and the slider the
        // level stored for null.
        contentSelector.setSelectedItem(null);
    }

    /**
     * The editor with its status line.
     */
    public JPanel getComponent() {
        return component;
    }

    public Selector<OmeaObjectId> getContentSelector() {
        return contentSelector;
    }

    public TextEditor getEditor() {
        return editor;
    }

    public DocumentSharingContext getDocumentSharingContext() {
        return documentSharingContext;
    }

    public EditContext getEditContext() {
        return editContext;
    }

    /**
     * A document of the given type holding the text and belonging to no object.
     */
    public SyntaxDocument createExternalDocument(long typeId, String text) {
        // The level is fixed at LEVEL_SYNTAX.
        return documentSharingContext.createDocument(typeId, DocumentSharingContext.LEVEL_SYNTAX, text);
    }

    /**
     * A new editor in the style of this one. The features it has follow the feature preferences,
     * except those given in forcedFeatures. An editor that is not anonymous shows its object anew
     * after the object is saved, revoked or reloaded, until the disposables are disposed.
     */
    public TextEditor cloneEditor(List<Disposable> disposables, boolean anonymous, boolean leftToRight, Map<Class, Boolean> forcedFeatures) {
        // A clone gets its own components and features but, unlike the main editor, no semantic
        // analyzer is installed on it.
        TextEditor clone = new TextEditor(leftToRight, forcedFeatures);
        if (!anonymous) {
            final Refresher refresher = new Refresher(clone);
            editContext.addEditContextListener(refresher);
            // Removing the listener is left to whoever disposes the list; an anonymous clone adds
            // nothing to it.
            disposables.add(new Disposable() {
                public void dispose() {
                    editContext.removeEditContextListener(refresher);
                }
            });
        }
        return clone;
    }

    private void showError(Exception e) {
        JOptionPane.showMessageDialog(component, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    private static boolean isEnabled(Class feature, Map<Class, Boolean> forcedFeatures) {
        Boolean forced = forcedFeatures.get(feature);
        // A forced entry wins, so a false entry for UndoRedoFeature leaves it out whatever the
        // preferences say; without one the preference decides, true when unset.
        return forced != null ? forced.booleanValue() : featuresPreferences.getBoolean(feature.getSimpleName(), true);
    }

    /**
     * An action on the object shown; it does nothing while no object is shown.
     */
    private abstract class ItemAction extends AbstractAction {
        ItemAction(String name) {
            super(name);
        }

        public void actionPerformed(ActionEvent e) {
            // The item is read when the action fires, so it acts on whatever object is shown then.
            OmeaObjectId item = contentSelector.getSelectedItem();
            if (item != null) {
                try {
                    perform(item);
                } catch (Exception ex) {
                    // Any failure of perform, storage or other, ends in an error dialog.
                    showError(ex);
                }
            }
        }

        abstract void perform(OmeaObjectId item) throws Exception;
    }

    /**
     * Shows an editor's object again after events about it, as its shared document may have been
     * dropped or filled anew.
     */
    private final class Refresher implements EditContextListener {
        private final TextEditor textEditor;

        Refresher(TextEditor textEditor) {
            this.textEditor = textEditor;
        }

        private void refresh(EditContextEvent e) {
            Object item = textEditor.getTextComponent().getClientProperty("content");
            // Editors showing nothing are skipped; an event with no item applies to every editor,
            // one with an item only to editors showing that item.
            if (item != null && (e.getItem() == null || e.getItem().equals(item))) {
                try {
                    editContext.setEditedItem(textEditor, item);
                } catch (StorageException ex) {
                    showError(ex);
                }
            }
        }

        /**
         * Edits alone need no refresh.
         */
        public void itemModified(EditContextEvent e) {
        }

        public void changesSaved(EditContextEvent e) {
            refresh(e);
        }

        public void changesRevoked(EditContextEvent e) {
            refresh(e);
        }

        public void itemReloaded(EditContextEvent e) {
            refresh(e);
        }

        public void itemDeleted(EditContextEvent e) {
            refresh(e);
        }

        public void allChangesSaved(EditContextEvent e) {
            refresh(e);
        }

        public void allChangesRevoked(EditContextEvent e) {
            refresh(e);
        }

        public void allItemsReloaded(EditContextEvent e) {
            refresh(e);
        }
    }

    /**
     * A text component in a scroll pane with a gutter beside it. The pane holds a layered pane
     * whose lowest layer is a panel with the gutter and the scroll pane; every layer fills the
     * layered pane.
     */
    public class TextEditor {
        private final JEditorPane textComponent;
        private final JPanel pane = new JPanel(new BorderLayout());

        TextEditor(boolean leftToRight, Map<Class, Boolean> forcedFeatures) {
            textComponent = new JEditorPane() {
                // The text fills a viewport larger than its lines, so clicks beside or below them
                // reach it.
                public boolean getScrollableTracksViewportWidth() {
                    // With a 500-pixel viewport and a text preferring 300 pixels this is true, so
                    // the text stretches to 500; a text preferring 800 keeps its width and the
                    // scroll pane scrolls.
                    return getParent().getWidth() > getUI().getPreferredSize(this).width;
                }

                public boolean getScrollableTracksViewportHeight() {
                    return getParent().getHeight() > getUI().getPreferredSize(this).height;
                }
            };
            textComponent.setEditorKit(new ContentEditorKit());
            // Orientation goes to the scroll pane and the panel; LINE_START puts the gutter on the
            // left for left to right and on the right otherwise.
            ComponentOrientation orientation = leftToRight ? ComponentOrientation.LEFT_TO_RIGHT : ComponentOrientation.RIGHT_TO_LEFT;
            Gutter gutter = new Gutter();
            JScrollPane scrollPane = new JScrollPane(textComponent);
            scrollPane.setComponentOrientation(orientation);
            JPanel editorPanel = new JPanel(new BorderLayout());
            editorPanel.setComponentOrientation(orientation);
            editorPanel.add(gutter, BorderLayout.LINE_START);
            editorPanel.add(scrollPane, BorderLayout.CENTER);
            JLayeredPane layers = new JLayeredPane() {
                public void doLayout() {
                    // A JLayeredPane has no layout manager, so without this each layer would keep
                    // zero size.
                    for (Component c : getComponents()) {
                        c.setBounds(0, 0, getWidth(), getHeight());
                    }
                }

                public Dimension getPreferredSize() {
                    // JLayeredPane keeps higher layers at lower indices, so the last child lies in
                    // the lowest layer, here the editor panel.
                    return getComponent(getComponentCount() - 1).getPreferredSize();
                }
            };
            layers.add(editorPanel, JLayeredPane.DEFAULT_LAYER);
            pane.add(layers, BorderLayout.CENTER);
            // Features are installed once the components exist; line numbering draws into the
            // gutter built above.
            if (isEnabled(UndoRedoFeature.class, forcedFeatures)) {
                UndoRedoFeature.install(textComponent);
            }
            if (isEnabled(LineNumberingFeature.class, forcedFeatures)) {
                LineNumberingFeature.install(textComponent, gutter);
            }
        }

        public String getText() {
            return textComponent.getText();
        }

        public void moveCaretTo(int position) {
            textComponent.setCaretPosition(position);
            // Focus is requested so the caret shows at once; setCaretPosition throws
            // IllegalArgumentException for a position outside the document.
            textComponent.requestFocusInWindow();
        }

        public JTextComponent getTextComponent() {
            return textComponent;
        }

        public JPanel getPane() {
            return pane;
        }
    }

    /**
     * Syntax documents, painted a line per paragraph.
     */
    private final class ContentEditorKit extends DefaultEditorKit {
        public Document createDefaultDocument() {
            return new SyntaxDocument(styleContext);
        }

        public ViewFactory getViewFactory() {
            return new ViewFactory() {
                public View create(Element element) {
                    // The root element becomes a vertical BoxView stacking the paragraphs; every
                    // other element the factory is asked for gets a TokenizedParagraphLineView.
                    return element == element.getDocument().getDefaultRootElement() ? new BoxView(element, View.Y_AXIS)
                            : new TokenizedParagraphLineView(element);
                }
            };
        }
    }
}
