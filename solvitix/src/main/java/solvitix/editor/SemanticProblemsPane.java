/*
 * Lists problems for the object currently chosen in the editor's content selector. These are
 * parser errors stored in its internal Palio model plus informative inspection results found on
 * the model's elements. getSyntaxMessages rebuilds the list whenever model generation or
 * inspection finishes for the selected object. Double-clicking an entry selects its object and
 * moves the editor caret to the entry's 1-based line and column.
 */
package solvitix.editor;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Scanner;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.model.InformativeInspectionResult;
import solvitix.model.InspectionResult;
import solvitix.model.engine.AbstractModelGenerationEngine;
import solvitix.model.engine.ModelGenerationEngineListener;
import solvitix.model.inspection.AbstractInspectionEngine;
import solvitix.model.inspection.InspectionEngineListener;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelElement;
import solvitix.model.palio.PalioPublicModel;
import solvitix.project.Session;

import org.antlr.runtime.RecognitionException;

import pl.com.torn.jpalio.grammar.PalioRecognitionExceptionResolver;

import torn.editor.context.EditContext;
import torn.editor.syntax.SyntaxDocument;
import torn.gui.CollectionListModel;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.selectors.Selector;

public class SemanticProblemsPane extends JPanel 
	implements ModelGenerationEngineListener<OmeaObjectId, PalioInternalModel, PalioPublicModel>,
	InspectionEngineListener<OmeaObjectId, PalioInternalModel, PalioPublicModel>{
	
	private final CollectionListModel messages = new CollectionListModel();
	private final JList messagesControl = new JList(messages);
	private final Session session;
	private final Selector<OmeaObjectId> objectSelector;
	private final EditContext context;
	private final ObjectContentEditor.TextEditor editor;
	private final DocumentSharingContext documentSharingContext;
	private final SemanticAnalyzer semanticAnalyzer;

	public SemanticProblemsPane(Session session, EditContext context, ObjectContentEditor editor, SemanticAnalyzer semanticAnalyzer) {
		super(new BorderLayout());
		this.session = session;
		this.semanticAnalyzer = semanticAnalyzer;
		objectSelector = editor.getContentSelector();
		this.context = context;
		this.editor = editor.getEditor();
		documentSharingContext = editor.getDocumentSharingContext();
		// Registered with both engines so that either one finishing triggers a refresh;
		// generationCompleted is overloaded by engine type.
		this.semanticAnalyzer.getPalioModelGenerationEngine().addModelGenerationEngineListener(this);
		this.semanticAnalyzer.getPalioInspectionEngine().addModelGenerationEngineListener(this);
		
		add(new JScrollPane(messagesControl), BorderLayout.CENTER);
		messagesControl.addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {

                    // Only a double click on a selected row acts; single clicks just select.
                    if (e.getClickCount() != 2)
                        return;

                    final int activeObjectIndex = messagesControl.getSelectedIndex();

                    if (activeObjectIndex == -1)
                        return;

                    Object object = messages.get(activeObjectIndex);

                    if (object instanceof Message) {
                    	final Message message = (Message) object;
                    	if (message.object == null) {
                    		return;
                    	}
                    	objectSelector.setSelectedItem(message.object);
                    	// The caret moves in a later event-queue task, so the editor text is read
                    	// then, not at click time.
                    	SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								int newCaretPosition = resolveCaretLocation(SemanticProblemsPane.this.editor.getText(), message.line, message.column);
								if (newCaretPosition != -1)
									SemanticProblemsPane.this.editor.moveCaretTo(newCaretPosition);
							}
                    	});
                    }
                }                
                
                private int resolveCaretLocation(String text, int line, int column) {
                	int position = -1;
					for (; line > 1; line--) {
						position = text.indexOf('\n', position + 1);
						if (position == -1) {
							return -1;
						}
					}
					position += column;
					return Math.min(position, text.length());
				}
			});
	}
	
	public void getSyntaxMessages(){
		OmeaObjectId object= objectSelector.getSelectedItem();
		// With no selection or no model yet, this returns early and leaves the previous messages
		// shown.
		if (object == null) {
			return;
		}
		PalioInternalModel model = semanticAnalyzer.getPalioModelGenerationEngine().getInternalModel(object);
		if (model == null) {
			return;
		}
		ArrayList<Message> messageList = new ArrayList<Message>();
		for (RecognitionException exp : model.getErrorList()) {
			// charPositionInLine is 0-based, so one is added to match the 1-based columns used
			// elsewhere.
			messageList.add(new Message(object, PalioRecognitionExceptionResolver.getExceptionMessage(exp), exp.line, exp.charPositionInLine+1));
		}
		SyntaxDocument syntaxDocument = (SyntaxDocument)documentSharingContext.getSharedDocument(object);
		getAllMessages(object, model, messageList, syntaxDocument);
		messages.clear();
		messages.addAll(messageList);
	}

	/**
	 * Recurses depth-first over children only, so the element's own results are skipped, including
	 * the model's at the top call. Lines come from the shared document's root element, made
	 * 1-based; columns come from the editor text.
	 */
	private void getAllMessages(OmeaObjectId object, PalioModelElement element, ArrayList<Message> messageList, SyntaxDocument syntaxDocument) {
		for (PalioModelElement child : element.getChildren()) {
			for (InspectionResult insResult : child.getInspectionResults()) {
				if(insResult instanceof InformativeInspectionResult)
					messageList.add(new Message(object, insResult.getMessage(), syntaxDocument.getDefaultRootElement().getElementIndex(child.getElementStart())+1, getColumnPosition(editor.getText(), child.getElementStart())));
			}
			
			getAllMessages(object, child, messageList, syntaxDocument);
		}
	}
	
	/**
	 * The JList shows each entry through toString as "(line, column) : message". object is used to
	 * reselect the item on double-click.
	 */
	private class Message {
		
		private OmeaObjectId object;
		private int line;
		private int column;
		private String message;

		public Message(OmeaObjectId object, String message, int line, int column) {
			this.object = object;
			this.line = line;
			this.column = column;
			this.message = message;
		}
		
		@Override
		public String toString() {
			return "(" + line + ", " + column + ") : " + message;
		}
	}
	
	/**
	 * lastIndexOf searches backward from offset, which yields a 1-based column. In "ab\ncd",
	 * offset 4 finds the newline at 2 and gives 2; with no earlier newline, offset 0 gives 1.
	 */
	private int getColumnPosition(String text, int offset) {
		int lastEndLine = text.lastIndexOf("\n", offset);
		if (lastEndLine == -1) {
			return offset + 1;
		} else {
			return offset - lastEndLine;
		}
	}
	
	private int getLineNumber(String text, int offset){
		Scanner sc = new Scanner(text.substring(0, offset+1));
		int counter = 0;
		while(sc.hasNextLine()){
			counter++;
			sc.nextLine();
		}
		return counter;
	}

	public void generationCancelled(
			AbstractModelGenerationEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> modelGenerationEngine,
			OmeaObjectId object) {
		
	}

	public void generationCompleted(
			AbstractModelGenerationEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> modelGenerationEngine,
			OmeaObjectId object) {
		// Ids are compared by identity, so a refresh happens only when the engine reports the same
		// instance the selector holds.
		if (objectSelector.getSelectedItem() == object) {
			getSyntaxMessages();
		}
	}

	public void generationCancelled(
			AbstractInspectionEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> modelGenerationEngine,
			OmeaObjectId object) {
		
	}

	public void generationCompleted(
			AbstractInspectionEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> modelGenerationEngine,
			OmeaObjectId object) {
		if (objectSelector.getSelectedItem() == object) {
			getSyntaxMessages();
		}
	}
	
}
