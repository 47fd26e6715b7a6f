/*
 * Shows two editors side by side with a separator, compares their texts by lines or by syntax
 * tokens, and marks every difference in both. Each change reported by ComparingEngine becomes a
 * pair of CompareLineMarkers registered in the separator, plus a token range in a per-side
 * DocumentInspectionsSet stored in the document root attributes. When the right side is editable,
 * gutter icons copy left blocks over or delete right blocks, and a listener on the right document
 * shifts markers and drops pairs that no longer differ. The first comparison creates gutter
 * panels, difference sets and the listener; compareAgain clears markers and compares again,
 * reusing them.
 */
package solvitix.editor.compare;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;

import solvitix.editor.ObjectContentEditor;
import solvitix.editor.features.LineNumberingFeature;
import solvitix.editor.features.TextBlockCollapsingFeature;
import solvitix.gui.FormsPane;
import solvitix.gui.editor.CompareSeparatorPanel;
import solvitix.model.inspection.DocumentInspectionsSet;
import solvitix.navigator.actions.CompareMarkArea;
import solvitix.util.Disposal;
import solvitix.util.Language;

import torn.editor.common.Fragment;
import torn.editor.context.StorageException;
import torn.editor.features.LineIconsWithActionPanel;
import torn.editor.gutter.Gutter;
import torn.editor.marker.CompareLineMarker;
import torn.editor.marker.CompareMarkPainter;
import torn.editor.syntax.ParagraphState;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenWalker;
import torn.omea.framework.core.OmeaObjectId;
import torn.util.ResourceManager;

public class FileComparisonPane extends FormsPane {
    private final ObjectContentEditor.TextEditor leftEditor, rightEditor;
    /**
     * Gutter icon panels; they stay null unless the right side is editable.
     */
    LineIconsWithActionPanel leftActions = null;
    LineIconsWithActionPanel rightActions = null;
    /**
     * Difference ranges per side, created on the first comparison and emptied but kept by
     * clearComparing.
     */
    DocumentInspectionsSet leftDifferences = null;
    DocumentInspectionsSet rightDifferences = null;
    private String leftTitle;
    private String rightTitle;
    private CompareSeparatorPanel separator;
    /**
     * Cleared by the first change found; no code here sets it back to true, even after
     * compareAgain.
     */
    private boolean documentsIdentical = true;
    private boolean rightEditable;
    /**
     * Guards the one-time setup in compareDocuments; initializeCommonPart clears it after the
     * first comparison.
     */
    private boolean isFirstInitialize = true;

    /**
     * Values match combo box indexes: tokens at index 0, lines at index 1.
     */
    public static int COMPARE_BY_TOKENS = 0;
    public static int COMPARE_BY_LINES = 1;
    private int comparingType = COMPARE_BY_LINES;

    /**
     * Kind stored with each difference range: INSERTED only on the right, DELETED only on the
     * left, CHANGED when both sides have text.
     */
    private static final int INSERTED_TOKEN = 1;
    private static final int DELETED_TOKEN = 2;
    private static final int CHANGED_TOKEN = 3;

    /**
     * Creates comparison pane with two anonymous editors.
     *
     * @param leftTitle left document editor title
     * @param leftContent text for left document editor
     * @param rightTitle right document editor title
     * @param rightContent text for right document editor
     */
    public FileComparisonPane(ObjectContentEditor contentEditor, String leftTitle, String leftContent, String rightTitle, String rightContent) {
        super(Language.getText("editor.compare-view_title", leftTitle, rightTitle));
        this.leftTitle = leftTitle;
        this.rightTitle = rightTitle;
        this.leftEditor = createAnonymousEditor(contentEditor, false, leftContent);
        this.rightEditor = createAnonymousEditor(contentEditor, true, rightContent);
        // A right side built from plain text has no gutter actions, no document listener and a
        // disabled copy button.
        rightEditable = false;
        initializeCommonPart(false);
        isFirstInitialize = false;
    }

    /**
     * Creates comparison pane with anonymous editor for left document and local opening for right document.
     *
     * @param leftTitle left document editor title
     * @param leftContent text for left document editor
     * @param rightTitle right document editor title
     * @param rightObjectId right document object id
     * @throws torn.editor.context.StorageException if the right document cannot be opened.
     */
    public FileComparisonPane(ObjectContentEditor contentEditor, String leftTitle, String leftContent, String rightTitle, OmeaObjectId rightObjectId) throws StorageException {
        super(Language.getText("editor.compare-view_title", leftTitle, rightTitle));
        this.leftTitle = leftTitle;
        this.rightTitle = rightTitle;
        this.leftEditor = createAnonymousEditor(contentEditor, false, leftContent);
        this.rightEditor = createLocalEditor(contentEditor, true, rightObjectId);
        rightEditable = true;
        initializeCommonPart(true);
        isFirstInitialize = false;
    }

    /**
     * The separator is created only once so that later comparisons refill the same panel.
     */
    private void initializeCommonPart(boolean rightEditable) {
        if (separator == null) {
            separator = new CompareSeparatorPanel();
        }
        compareDocuments(rightEditable);
        isFirstInitialize = false;
    }

    /**
     * Defines paired layout for two editors with short header with captions of source objects.
     */
    protected DefaultFormBuilder defineLayout() {
        // Five columns: two growing editor columns with a 40dlu separator column between them and
        // zero-width gaps. Rows are toolbar, titles, then editors.
        DefaultFormBuilder formBuilder = new DefaultFormBuilder(new FormLayout("100dlu:grow, 0dlu, 40dlu, 0dlu, 100dlu:grow", ""));
        formBuilder.appendRow("fill:default:n");
        String[] items = {
                Language.getText("versioning.mode-by-tokens"),
                Language.getText("versioning.mode-by-lines")};

        JPanel panel = new JPanel();
        try {
            panel.setLayout(new BorderLayout());
            JPanel westPanel = new JPanel(new BorderLayout());
            westPanel.add(new JLabel(Language.getText("versioning.comparing-mode") + ": "), BorderLayout.WEST);
            JComboBox comboBox = new JComboBox(items);
            comboBox.setSelectedIndex(comparingType);
            // Picking a mode only stores the index; it takes effect at the next compareAgain.
            comboBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    comparingType = ((JComboBox) actionEvent.getSource()).getSelectedIndex();
                }
            });
            westPanel.add(comboBox, BorderLayout.CENTER);
            JButton compareAgainButton = new JButton(Language.getText("versioning.compare-again"));
            compareAgainButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    compareAgain();
                }
            });
            westPanel.add(compareAgainButton, BorderLayout.EAST);
            panel.add(westPanel, BorderLayout.WEST);
            panel.add(new JLabel(), BorderLayout.CENTER);
            JButton copyAllDifferencesButton = new JButton(Language.getText("versioning.copy-all-differences"), ResourceManager.getIcon("cool/arrowRight.png"));
            copyAllDifferencesButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    copyAllDifferences();
                }
            });
            // Copying the whole left text is offered only when the right document can be edited.
            copyAllDifferencesButton.setEnabled(rightEditable);
            panel.add(copyAllDifferencesButton, BorderLayout.EAST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        formBuilder.append(panel, 5);

        formBuilder.appendRow("fill:default:n");
        CellConstraints cc = new CellConstraints(1, 2, CellConstraints.RIGHT, CellConstraints.CENTER);
        formBuilder.append(new JLabel());
        formBuilder.add(new JLabel(leftTitle), cc);
        formBuilder.append(new JLabel());
        formBuilder.appendTitle(rightTitle);

        // The editor row grows and holds left pane, separator and right pane in the order
        // appended.
        formBuilder.appendRow("fill:400dlu:grow");
        formBuilder.append(leftEditor.getPane());
        formBuilder.append(separator);
        formBuilder.append(rightEditor.getPane());
        return formBuilder;
    }

    /**
     * Creates anonymous editor window for given text to compare.
     */
    private ObjectContentEditor.TextEditor createAnonymousEditor(ObjectContentEditor contentEditor, boolean leftToRight, String content) {
        // The cloned editor has block collapsing forced off and line numbering forced on.
        Map<Class, Boolean> forcedFeatures = new HashMap<Class, Boolean>();
        forcedFeatures.put(TextBlockCollapsingFeature.class, false);
        forcedFeatures.put(LineNumberingFeature.class, true);
        ObjectContentEditor.TextEditor editor = contentEditor.cloneEditor(disposables, true, leftToRight, forcedFeatures);
        // The clone's document is replaced by an external one holding the given text.
        editor.getTextComponent().setDocument(contentEditor.createExternalDocument(1L, content));
        // Client property flagging the text component as part of a comparison view.
        editor.getTextComponent().putClientProperty("IS_COMPARE_TEXT_COMPONENT", "true");
        return editor;
    }

    /**
     * Creates editor for given object.
     */
    private ObjectContentEditor.TextEditor createLocalEditor(ObjectContentEditor contentEditor, boolean leftToRight, OmeaObjectId objectId) throws StorageException {
        Map<Class, Boolean> forcedFeatures = new HashMap<Class, Boolean>();
        forcedFeatures.put(TextBlockCollapsingFeature.class, false);
        forcedFeatures.put(LineNumberingFeature.class, true);
        ObjectContentEditor.TextEditor editor = contentEditor.cloneEditor(disposables, false, leftToRight, forcedFeatures);
        // The editor is bound to the object through the edit context, so it shows and edits that
        // object's stored text; opening can throw StorageException.
        contentEditor.getEditContext().setEditedItem(editor, objectId);

        editor.getTextComponent().putClientProperty("IS_COMPARE_TEXT_COMPONENT", "true");
        return editor;
    }

    /**
     * Install actions controller into gutter of editor.
     */
    private LineIconsWithActionPanel createGutterActions(ObjectContentEditor.TextEditor editor) {
        LineIconsWithActionPanel gutterActions = new LineIconsWithActionPanel();
        // Relies on the pane's layout: its first child is a layered pane whose first child is a
        // panel holding the Gutter first; any other structure fails with a ClassCastException.
        JLayeredPane layeredPane = (JLayeredPane) ((JPanel) editor.getPane()).getComponent(0);
        Gutter gutter = (Gutter) ((JPanel) layeredPane.getComponent(0)).getComponent(0);
        gutterActions.install(editor.getTextComponent(), gutter);
        return gutterActions;
    }

    @SuppressWarnings({"unchecked"})
    private static Object[] getTokensAndFillFragmentsFromDocument(ObjectContentEditor.TextEditor editor, List<Fragment> fragments) {
        List<String> tokens = new ArrayList<String>();
        SyntaxDocument<ParagraphState> document = (SyntaxDocument<ParagraphState>)editor.getTextComponent().getDocument();

        TokenWalker tokenWalker = document.getTokenWalkerForPosition(0);
        // do-while records the walker's starting token before next() is tried, so a walk with a
        // single token still yields one entry.
        do {
            fragments.add(new Fragment(tokenWalker.getTokenStartOffset(), tokenWalker.getTokenLength()));
            tokens.add(tokenWalker.getTokenText());
        } while (tokenWalker.next());

        return tokens.toArray();
    }

    /**
     * Each child of the first root element is one line; its fragment and text run from start to
     * end offset, so both include the line break.
     */
    private static Object[] getLinesAndFillFragmentsFromDocument(ObjectContentEditor.TextEditor editor, List<Fragment> fragments) {
        List<String> tokens = new ArrayList<String>();
        Element element = editor.getTextComponent().getDocument().getRootElements()[0];
        for (int i = 0; i < element.getElementCount(); i++) {
            Element e = element.getElement(i);
            fragments.add(new Fragment(e.getStartOffset(), e.getEndOffset() - e.getStartOffset()));
            try {
                tokens.add(e.getDocument().getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset()));
            } catch (BadLocationException e1) {
                e1.printStackTrace();
            }
        }

        return tokens.toArray();
    }

    /**
     * Compares contents of two given editors (text documents of them).
     */
    private void compareDocuments(boolean rightEditable) {
        // Gutter panels are made only on the first run, and only when the right side is editable.
        if (isFirstInitialize) {
            leftActions = rightEditable ? createGutterActions(leftEditor) : null;
            rightActions = rightEditable ? createGutterActions(rightEditor) : null;
        }
        JTextComponent leftComponent = leftEditor.getTextComponent();
        SyntaxDocument leftDocument = (SyntaxDocument) leftComponent.getDocument();
        Object[] leftLines;
        List<Fragment> leftFragments = new ArrayList<Fragment>();
        JLayeredPane leftLayers = (JLayeredPane) ((JPanel) leftEditor.getPane()).getComponent(0);
        // The left difference set is merged into the document's existing root attributes under
        // COMPARE_TOKENS; later runs keep using the same set.
        if (isFirstInitialize) {
            leftDifferences = new DocumentInspectionsSet();
            SimpleAttributeSet leftAttributes = new SimpleAttributeSet();
            leftAttributes.addAttributes(leftDocument.getDefaultRootElement().getAttributes());
            leftAttributes.addAttribute("COMPARE_TOKENS", leftDifferences);
            leftDocument.setRootAttributes(leftAttributes, true);
        }

        JTextComponent rightComponent = rightEditor.getTextComponent();
        SyntaxDocument rightDocument = (SyntaxDocument) rightComponent.getDocument();
        Object[] rightLines;
        JLayeredPane rightLayers = (JLayeredPane) ((JPanel) rightEditor.getPane()).getComponent(0);
        List<Fragment> rightFragments = new ArrayList<Fragment>();

        if (isFirstInitialize) {
            rightDifferences = new DocumentInspectionsSet();
            SimpleAttributeSet rightAttributes = new SimpleAttributeSet();
            rightAttributes.addAttributes(rightDocument.getDefaultRootElement().getAttributes());
            rightAttributes.addAttribute("COMPARE_TOKENS", rightDifferences);
            // The right side stores a copy of the built attribute set rather than the builder
            // object.
            rightDocument.setRootAttributes(rightAttributes.copyAttributes(), true);
        }


        // Both sides use the same split, so change indexes map to fragments of the same kind on
        // each side.
        if (comparingType == COMPARE_BY_TOKENS) {
            rightLines = getTokensAndFillFragmentsFromDocument(rightEditor, rightFragments);

            leftLines = getTokensAndFillFragmentsFromDocument(leftEditor, leftFragments);
        } else {
            rightLines = getLinesAndFillFragmentsFromDocument(rightEditor, rightFragments);

            leftLines = getLinesAndFillFragmentsFromDocument(leftEditor, leftFragments);
        }
        ComparingEngine engine = new ComparingEngine(leftLines, rightLines);
        ComparingEngine.change change = engine.executeComparing(false);
        // Changes form a linked list via link. line0 and deleted index the left fragments; line1
        // and inserted index the right fragments.
        for (; change != null; change = change.link) {
            documentsIdentical = false;
            CompareLineMarker rightMarker = null, leftMarker = null;
            if (change.inserted != 0) {
                int type = change.deleted == 0 ? INSERTED_TOKEN : CHANGED_TOKEN;
                // The range spans from the first to the last affected fragment; e.g. line1=2 and
                // inserted=3 cover the start of fragment 2 to the end of fragment 4.
                rightDifferences.replaceToken(rightFragments.get(change.line1).getStartOffset(), rightFragments.get(change.line1 + change.inserted - 1).getEndOffset(), type);
                int markerLength = rightFragments.get(change.line1 + change.inserted - 1).getEndOffset() - rightFragments.get(change.line1).getStartOffset();
                rightMarker = new CompareLineMarker(new CompareMarkArea(rightFragments.get(change.line1).getStartOffset(), markerLength), new CompareMarkPainter(rightLayers));
                rightMarker.install(rightComponent);
            }
            if (change.deleted != 0) {
                int type = change.inserted == 0 ? DELETED_TOKEN : CHANGED_TOKEN;
                leftDifferences.replaceToken(leftFragments.get(change.line0).getStartOffset(), leftFragments.get(change.line0 + change.deleted - 1).getEndOffset(), type);
                int markerLength = leftFragments.get(change.line0 + change.deleted - 1).getEndOffset() - leftFragments.get(change.line0).getStartOffset();
                leftMarker = new CompareLineMarker(new CompareMarkArea(leftFragments.get(change.line0).getStartOffset(), markerLength), new CompareMarkPainter(leftLayers));
                leftMarker.install(leftComponent);
            }
            // A block present on both sides is marked CHANGED, and the left gutter gets an icon
            // that inserts the left block into the right document.
            if (leftMarker != null && rightMarker != null) {
                separator.addMarkersPair(leftMarker, rightMarker, CompareSeparatorPanel.CHANGED);
                if (leftActions != null) {
                    leftActions.addIcon(new InsertIcon(leftMarker, rightMarker, rightDocument));
                }
            }
            // Left-only block: the right gets a zero-length marker at the start of fragment line1.
            // If line1 is past the last fragment, the marker goes at the end of the last fragment.
            // The pair is marked DELETED.
            if (leftMarker != null && rightMarker == null) {
                if (change.line1 < rightFragments.size()) {
                    rightMarker = new CompareLineMarker(new CompareMarkArea(rightFragments.get(change.line1).getStartOffset(), 0), new CompareMarkPainter(rightLayers));
                } else {
                    rightMarker = new CompareLineMarker(new CompareMarkArea(rightFragments.get(rightFragments.size() - 1).getEndOffset(), 0), new CompareMarkPainter(rightLayers));
                }
                rightMarker.install(rightComponent);
                separator.addMarkersPair(leftMarker, rightMarker, CompareSeparatorPanel.DELETED);
                if (leftActions != null) {
                    leftActions.addIcon(new InsertIcon(leftMarker, rightMarker, rightDocument));
                }
            }
            // Right-only block: the mirror case, a zero-length left marker as the anchor, marked
            // INSERTED, with a right gutter icon that deletes the block.
            if (leftMarker == null && rightMarker != null) {
                if (change.line0 < leftFragments.size()) {
                    leftMarker = new CompareLineMarker(new CompareMarkArea(leftFragments.get(change.line0).getStartOffset(), 0), new CompareMarkPainter(leftLayers));
                } else {
                    leftMarker = new CompareLineMarker(new CompareMarkArea(leftFragments.get(leftFragments.size() - 1).getEndOffset(), 0), new CompareMarkPainter(leftLayers));
                }
                leftMarker.install(leftComponent);
                separator.addMarkersPair(leftMarker, rightMarker, CompareSeparatorPanel.INSERTED);
                if (rightActions != null) {
                    rightActions.addIcon(new DeleteIcon(rightMarker));
                }
            }
        }

        // The listener is added once and wrapped in a disposal held by disposables, so it is
        // released with the pane.
        if (isFirstInitialize && rightEditable) {
            disposables.add(Disposal.addDocumentListenerAndCreateDisposal(rightDocument, new DocumentListener() {
                public void insertUpdate(DocumentEvent event) {
                    updateAfterInsert(event.getOffset(), event.getLength());
                }

                public void removeUpdate(DocumentEvent event) {
                    updateAfterRemove(event.getOffset(), event.getLength());
                }

                public void changedUpdate(DocumentEvent event) {
                    //Nothing changed in document text
                }

                public void updateAfterInsert(int offset, int length) {
                    separator.updateAfterInsertChars(offset, length);
                    rightDifferences.updateAfterInsert(offset, length);
                    tryDeleteUnusedDifferences();
                }

                public void updateAfterRemove(int offset, int length) {
                    // Removals reuse the insert shift with a negative length; e.g. removing 5
                    // characters shifts later markers by -5.
                    separator.updateAfterInsertChars(offset, -length);
                    rightDifferences.updateAfterRemove(offset, length);
                    tryDeleteUnusedDifferences();
                }

                // A pair is unused when either marker is inactive, when both marked texts are
                // equal, or when a marked text can't be read. The pairs are gathered first and
                // removed after the scan, so the separator's list isn't changed while it is being
                // iterated.
                public void tryDeleteUnusedDifferences() {
                    List<List<CompareLineMarker>> toDeleteList = new ArrayList<List<CompareLineMarker>>();
                    for (List<CompareLineMarker> tmp : separator.getDiffMarkers()) {
                        CompareLineMarker leftMarker = tmp.get(0);
                        CompareLineMarker rightMarker = tmp.get(1);
                        if (leftMarker.isActive() && rightMarker.isActive()) {
                            try {
                                if (leftMarker.getMarkText().compareTo(rightMarker.getMarkText()) == 0) {
                                    toDeleteList.add(tmp);
                                }
                            } catch (BadLocationException e) {
                                toDeleteList.add(tmp);
                                e.printStackTrace();
                            }
                        } else {
                            toDeleteList.add(tmp);
                        }
                    }

                    // delete unused changes from panel
                    for (List<CompareLineMarker> tmp : toDeleteList) {
                        // The separator keeps markers and types in parallel lists, so both are
                        // removed at the same index.
                        int index = separator.getDiffMarkers().indexOf(tmp);
                        CompareLineMarker leftMarker = tmp.get(0);
                        CompareLineMarker rightMarker = tmp.get(1);

                        leftDifferences.deleteTokens(leftMarker.getMark().getStartOffset(), leftMarker.getMark().getEndOffset());
                        rightDifferences.deleteTokens(rightMarker.getMark().getStartOffset(), rightMarker.getMark().getEndOffset());
                        // Gutter panels are non-null here because the listener exists only in
                        // editable mode.
                        leftActions.deleteIconContainsFragment(leftMarker.getMark());
                        rightActions.deleteIconContainsFragment(rightMarker.getMark());
                        rightMarker.uninstall(rightMarker.getTextComponent());
                        leftMarker.uninstall(leftMarker.getTextComponent());
                        separator.getDiffMarkers().remove(index);
                        separator.getDiffTypes().remove(index);
                    }
                }
            }));
        }
    }

    /**
     * Defines if documents on left and right sides are identical.
     *
     * @return true if there are no differences.
     */
    public boolean isDocumentsIdentical() {
        return documentsIdentical;
    }

    /**
     * Delete all markers and gutter icons from editors and separator
     */
    private void clearComparing() {
        // Errors are printed rather than thrown, so a failed cleanup still lets a new comparison
        // start.
        try {
            if (leftActions != null) {
                leftActions.clearPanel();
            }
            if (rightActions != null) {
                rightActions.clearPanel();
            }
            for (List<CompareLineMarker> tmp : separator.getDiffMarkers()) {
                CompareLineMarker leftMarker = tmp.get(0);
                CompareLineMarker rightMarker = tmp.get(1);
                leftMarker.uninstall(leftMarker.getTextComponent());
                rightMarker.uninstall(rightMarker.getTextComponent());
            }
            // Clears difference ranges over the whole document, from its start position to its end
            // position.
            leftDifferences.deleteTokens(leftEditor.getTextComponent().getDocument().getStartPosition().getOffset(), leftEditor.getTextComponent().getDocument().getEndPosition().getOffset());
            rightDifferences.deleteTokens(rightEditor.getTextComponent().getDocument().getStartPosition().getOffset(), rightEditor.getTextComponent().getDocument().getEndPosition().getOffset());

            separator.clearPanel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compare contents of two editors and show difference
     */
    public void compareAgain() {
        clearComparing();
        // The flag is passed on as rightEditable, so the original mode is kept.
        initializeCommonPart(rightEditable);
        // Repaints the pane, the right text component and the grandparent. A missing parent
        // throws, and that exception is ignored.
        repaint();
        rightEditor.getTextComponent().repaint();
        try {
            this.getParent().getParent().repaint();
        } catch (Exception e) {
        }
    }

    /**
     * Copy left content into right document
     */
    public void copyAllDifferences() {
        Document rightDocument = rightEditor.getTextComponent().getDocument();
        Document leftDocument = leftEditor.getTextComponent().getDocument();
        try {
            // Replaces the right text with the full left text. In editable mode, each edit fires
            // the listener, which prunes pairs before clearComparing removes all markers. No new
            // comparison is run, and any failure is silently ignored.
            rightDocument.remove(rightDocument.getStartPosition().getOffset(), rightDocument.getLength());
            rightDocument.insertString(rightDocument.getStartPosition().getOffset(), leftDocument.getText(leftDocument.getStartPosition().getOffset(), leftDocument.getLength()), null);

            clearComparing();
        } catch (Exception e) {
        }
    }
}
