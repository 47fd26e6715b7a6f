/*
 * Binds Ctrl+B and Ctrl+Y on one JTextComponent to duplicate or delete the line under the caret.
 * Each action first refreshes currentLine from the caret through the document's default root
 * element, whose children are lines, and then edits the document. Only one component can be
 * installed at a time; uninstall drops both bindings and resets the state, after which install may
 * run again.
 */
package torn.editor.features;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

public class LineAtCursorClonerOrDeleter {
	
	// комбинации клавиш: Ctrl+B - клонировать строку, Ctrl+Y - удалить строку
	private static final KeyStroke CTRL_B = KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_MASK);
	private static final KeyStroke CTRL_Y = KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_MASK);


	private JTextComponent textComponent;
	/**
	 * Line index under the caret as of the last Ctrl+B or Ctrl+Y; it is -1 only before the first
	 * action and after uninstall, which is all the -1 guards catch.
	 */
	private int            currentLine = -1;

	
	public void install(JTextComponent component) {		
		
		if (component == null) { 
			throw new IllegalArgumentException("Null component to install to");
		}
		if (textComponent != null) {
			throw new IllegalArgumentException("Already installed to : " + textComponent);
		}
		textComponent = component;
		
		// подсоединение действия клонирования строки
		AbstractAction cloneLine = new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {				
				handleCursorUpdate();			
				cloneLine();
			}
			
		};
		
		
		// The action object is its own ActionMap key, so uninstall can fetch that key back from
		// the InputMap.
		textComponent.getInputMap().put(CTRL_B, cloneLine);
		textComponent.getActionMap().put(cloneLine, cloneLine);
		
		AbstractAction deleteLine = new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				handleCursorUpdate();
				deleteLine();
			}
			
		};

		textComponent.getInputMap().put(CTRL_Y, deleteLine);
		textComponent.getActionMap().put(deleteLine, deleteLine);
	}
	
	public void uninstall(JTextComponent component) {
		
		if (component == null) { 
			throw new IllegalArgumentException("Null component to uninstall from");
		}
		if (component != textComponent) {
			throw new IllegalArgumentException("Bad component to uninstall from");
		}
		// The bindings go too, as their actions work on the installed component.
		textComponent.getActionMap().remove(textComponent.getInputMap().get(CTRL_B));
		textComponent.getActionMap().remove(textComponent.getInputMap().get(CTRL_Y));
		// Input bindings go only after the ActionMap removals above, which read their keys from
		// them.
		textComponent.getInputMap().remove(CTRL_B);
		textComponent.getInputMap().remove(CTRL_Y);
		textComponent = null;
		currentLine   = -1;
	}
	
	public JTextComponent getTextComponent() {
		return textComponent;
	}
	
	
	private void handleCursorUpdate() {
		// With no caret position (-1) the first line is used.
		int index = 0;
		int caret = textComponent.getCaretPosition();
		
		if (caret != -1) {
			// In "ab\ncd" a caret at offset 4 falls in element 1.
			index = textComponent.getDocument().getDefaultRootElement().getElementIndex(caret);			
		}
		
		if (currentLine != index) {			
			currentLine = index;
		}
	}
	
	// Clone selected element
	private void cloneLine() {
		if (currentLine == -1) {
			return;
		}

		Document doc = textComponent.getDocument();
		Element root = doc.getDefaultRootElement();
		
		int start_offset = root.getElement(currentLine).getStartOffset();
		int end_offset   = root.getElement(currentLine).getEndOffset();		
		
		
		try
		{
			String str_line = textComponent.getDocument().getText(start_offset, end_offset-start_offset);
			textComponent.getDocument().insertString(start_offset, str_line, null);		
		}
		catch(BadLocationException blex) {
			
		}				
	}
	// Delete selected element
		private void deleteLine()
		{			
			if (currentLine == -1) {
				return;
			}

			Document doc = textComponent.getDocument();
			Element root = doc.getDefaultRootElement();
			
			// Если строка за пределами документа
			if( currentLine == root.getElementCount())
			{
				return;
			}
			
			int start_offset = root.getElement(currentLine).getStartOffset();
			int end_offset   = root.getElement(currentLine).getEndOffset();
			
			// The caret's column within the line, restored on the line that takes its place, or
			// that line's end where it is shorter.
			int column       = textComponent.getCaretPosition() - start_offset;
						
			try
			{
				// The last line ends one past the document length, at the newline the document
				// keeps at its end, so it is cut together with the newline before it instead.
				if( currentLine ==  root.getElementCount() - 1) // Если выбран последний элемент дерева
				{
					System.out.println(textComponent.getDocument().getText(start_offset, end_offset-start_offset-1));
					if(currentLine == 0) // Если удаляем единственный элемент документа
					{
						textComponent.getDocument().remove(start_offset, end_offset-start_offset-1); // Последний перевод строки документа удалить нельзя
						textComponent.setCaretPosition(0);
					}
					else // Если передвигаем курсор
					{
						int before_startline         =  root.getElement(currentLine-1).getStartOffset();
						int before_endline           =  root.getElement(currentLine-1).getEndOffset();				
						
						textComponent.getDocument().remove(before_endline-1, end_offset-before_endline);
						
						textComponent.setCaretPosition(Math.min(before_startline + column, before_endline - 1));
					}									
				}
				else
				{	// Удалить не последнюю строку
					textComponent.getDocument().remove(start_offset, end_offset-start_offset);
					textComponent.setCaretPosition(Math.min(start_offset + column, root.getElement(currentLine).getEndOffset() - 1));
				}
			}
			catch(BadLocationException blex) {
				System.out.println("err");
			}			
			
		}
	
}
