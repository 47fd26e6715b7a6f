/*
 * Runs Palio model generation and inspections for the object a text component shows, and feeds the
 * results back into the document's highlighting. DocumentChangeHandler starts a timer on each
 * insert or removal and calls analyze when the timer fires, or calls it at once when the component
 * gets another document. analyze regenerates the model, schedules the inspections, retokenizes
 * through the wrapping tokenizer that getTokenizer builds, and stores an underline set as a root
 * attribute of the document. The handler then shifts that set along with later edits. install must
 * run before analyze, which reads the handler that install creates.
 */
package solvitix.editor.features.semantic;

import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;

import pl.com.torn.jpalio.lang.highlighting.ParagraphContext;

import solvitix.model.palio.EmptyBlockInspection;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.PalioModelGenerationEngine;
import solvitix.model.palio.PalioPublicModel;
import solvitix.model.palio.SingleUseVariableInspection;
import solvitix.model.inspection.DefaultInspectionEngine;
import solvitix.model.inspection.DocumentInspectionsSet;
import solvitix.project.Session;

import torn.editor.common.TextComponentDocumentHandler;
import torn.editor.syntax.InspectionSet;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.Tokenizer;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.util.Timeout;

/**
 * Analyses the Palio object shown in the editor: after edits, and when another object is shown,
 * it builds the object's model, runs the inspections over it, tokenizes the document again so
 * semantic highlighting follows the model, and underlines the inspected elements.
 */
public class SemanticAnalyzer {
    private static final int DELAY = 500;

    private final Session session;
    private final PalioModelGenerationEngine modelGenerationEngine = new PalioModelGenerationEngine();
    private DefaultInspectionEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> inspectionEngine;
    DocumentChangeHandler documentChangeHandler;

    public SemanticAnalyzer(Session session) {
        this.session = session;
    }

    /**
     * Analyses the object that the text component shows, named by its "content" client property.
     */
    public void install(JTextComponent textComponent) {
        documentChangeHandler = new DocumentChangeHandler(textComponent);
        documentChangeHandler.install(textComponent);
        inspectionEngine = new DefaultInspectionEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel>(textComponent);
        inspectionEngine.installLocalInspection(new EmptyBlockInspection());
        inspectionEngine.installGlobalInspection(new SingleUseVariableInspection());
    }

    public PalioModelGenerationEngine getPalioModelGenerationEngine() {
        return modelGenerationEngine;
    }

    public DefaultInspectionEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> getPalioInspectionEngine() {
        return inspectionEngine;
    }

    /**
     * Wraps the given language tokenizer. analyze retokenizes only documents whose tokenizer is
     * such a wrapper.
     */
    public Tokenizer<ParagraphContext> getTokenizer(Tokenizer<ParagraphContext> tokenizer) {
        return new SemanticAnalyzerTokenizer(tokenizer, this);
    }

    /**
     * Analyses the shown object now. Only a document with semantic highlighting is tokenized
     * again and underlined.
     */
    public void analyze() {
        JTextComponent textComponent = documentChangeHandler.getTextComponent();
        OmeaObjectId id = (OmeaObjectId) textComponent.getClientProperty("content");
        // With no shown object, or with a document that is not a SyntaxDocument, there are no
        // tokens or root underlines to update.
        if (id == null || !(textComponent.getDocument() instanceof SyntaxDocument)) {
            return;
        }
        SyntaxDocument document = (SyntaxDocument) textComponent.getDocument();
        try {
            // Objects that are not Palio, and objects the session fails to read, have their
            // generation cancelled instead.
            if (session.isPalio(id)) {
                modelGenerationEngine.generate(id, textComponent.getText());
                inspectionEngine.scheduleInspection(id, modelGenerationEngine);
            } else {
                modelGenerationEngine.cancel(id);
            }
        } catch (OmeaException e) {
            modelGenerationEngine.cancel(id);
        }
        // An empty set is stored when there is no model or the tokenizer is not the semantic one,
        // so that no element is underlined then.
        DocumentInspectionsSet inspected = new DocumentInspectionsSet();
        PalioInternalModel model = modelGenerationEngine.getInternalModel(id);
        if (model != null && document.getTokenizer() instanceof SemanticAnalyzerTokenizer) {
            addInspected(model, inspected);
            document.updateTokens();
        }
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        attributes.addAttribute(SyntaxDocument.SemanticAttribute, inspected);
        document.setRootAttributes(attributes, false);
    }

    /**
     * Walks the model depth first and marks yellow the span, from start to end, of every
     * descendant with at least one inspection result. The element passed in is not checked itself,
     * only the elements below it.
     */
    private static void addInspected(PalioModelElement element, InspectionSet inspected) {
        for (PalioModelElement child : element.getChildren()) {
            if (!child.getInspectionResults().isEmpty()) {
                inspected.replaceToken(child.getElementStart(), child.getElementEnd(), InspectionSet.YELLOW);
            }
            addInspected(child, inspected);
        }
    }

    /**
     * Starts an analysis a moment after the last edit, and at once when the text component is
     * given another document.
     */
    final class DocumentChangeHandler extends TextComponentDocumentHandler {
        private final JTextComponent textComponent;
        private final Timeout timeout = new Timeout(DELAY, new Runnable() {
            // Calls analyze of the enclosing analyzer, which reads the text component of this
            // handler.
            public void run() {
                analyze();
            }
        });

        DocumentChangeHandler(JTextComponent textComponent) {
            this.textComponent = textComponent;
        }

        PalioModelGenerationEngine getPalioModelGenerationEngine() {
            return modelGenerationEngine;
        }

        JTextComponent getTextComponent() {
            return textComponent;
        }

        /**
         * The underlines move with the text until the next analysis.
         */
        public void insertUpdate(DocumentEvent e) {
            // The set is whatever the last analyze stored as the root's semantic attribute, and
            // null when none is stored.
            InspectionSet underlined = getUnderlined(e);
            if (underlined != null) {
                underlined.updateAfterInsert(e.getOffset(), e.getLength());
            }
            timeout.start();
        }

        public void removeUpdate(DocumentEvent e) {
            InspectionSet underlined = getUnderlined(e);
            if (underlined != null) {
                underlined.updateAfterRemove(e.getOffset(), e.getLength());
            }
            timeout.start();
        }

        private InspectionSet getUnderlined(DocumentEvent e) {
            return (InspectionSet) e.getDocument().getDefaultRootElement().getAttributes().getAttribute(SyntaxDocument.SemanticAttribute);
        }

        public void changedUpdate(DocumentEvent e) {
        }

        public void documentChanged() {
            // The pending analysis is stopped so it does not repeat the analysis that runs here at
            // once.
            timeout.stop();
            analyze();
        }
    }
}
