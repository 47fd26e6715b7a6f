/*
 * Shows the body of a completion popup: a description label on top and a scrollable list of
 * expansion opportunities below, each drawn with its icon and text. The owning
 * CodeCompletionManager drives it through key actions that move or accept the selection, while the
 * mouse selects by hovering and accepts by double-click. setContent raises a flag that the next
 * getPreferredSize call clears, and both mouse handlers do nothing while it is up.
 */
package torn.editor.completion;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import torn.gui.DataModels;

public class DefaultCodeCompletionPane extends JPanel implements CodeCompletionPane {
	
	
	protected final CodeCompletionManager owner;
	protected final JLabel                description;
	protected final JList                 list;

	
	private static final Color DESCRIPTION_BACKGROUND = new Color(200, 200, 200);
	private static final Color DESCRIPTION_FOREGROUND = new Color(180, 0,   0);
	private static final Color BORDER_COLOR           = new Color(40,  40,  40);	
	/**
	 * Raised by setContent and cleared by getPreferredSize, so a mouse resting over the list
	 * cannot move or accept the selection between a content swap and the next size query.
	 */
	private boolean ignoreMouseMotionBetweenContentChangeAndPopupResize = false;

	
	public DefaultCodeCompletionPane(CodeCompletionManager owner) {		
		super(new BorderLayout());
	
		this.owner = owner;
		
		// создаем описание для верхней части Popup Pane
		description = new JLabel("*", JLabel.LEFT);
		description.setForeground(DESCRIPTION_FOREGROUND);
		description.setBackground(DESCRIPTION_BACKGROUND);
		description.setBorder(new EmptyBorder(0, 4, 0, 4));
		add(description, BorderLayout.NORTH);
		
		// This is the inner List class below, not java.util.List; that name clash is why
		// setContent spells out java.util.List.
		list = new List();
		list.setCellRenderer(createExpansionOpportunityRenderer());
		JScrollPane pane = new JScrollPane(list);
		pane.setBorder(null);
		add(pane);
		
		setBorder(new LineBorder(BORDER_COLOR));
		
	}
	
	
	public JComponent getComponent() {
		return this;
	}
	
	
	public void moveSelectionDown() {
		// Clamps to the last index, so at the end the selection stays put, and with no selection
		// (-1) it goes to 0. An empty model gives min(-1, 0) = -1, which clears the selection.
		int newSelectionIndex = Math.min(list.getModel().getSize() - 1, list.getSelectedIndex() + 1);
		list.setSelectedIndex(newSelectionIndex);
		list.ensureIndexIsVisible(newSelectionIndex);		
	}
	
	
	public void moveSelectionUp() {
		// Clamps at 0; from no selection, max(0, -2) also picks the first item.
		int newSelectionIndex = Math.max(0, list.getSelectedIndex() - 1);
		list.setSelectedIndex(newSelectionIndex);
		list.ensureIndexIsVisible(newSelectionIndex);		
	}
	
	
	public void acceptSelectedItem() {
		
		ExpansionOpportunity opportunity = (ExpansionOpportunity)list.getSelectedValue();
		if (opportunity != null) {
			// Hiding first matters: while the popup is visible, the manager's document handler
			// reruns activate on any edit that ends at the caret, so an expansion that edits the
			// document would reopen the popup.
			owner.deactivate();
			opportunity.expand();
		}
	}
	
	
	// сеттер
	// установка данных в панельку
	public void setContent(String desc, java.util.List<ExpansionOpportunity> content) {	
		ignoreMouseMotionBetweenContentChangeAndPopupResize = true;
		description.setText(desc);
		list.setModel(DataModels.createListModel(content));
		// content must not be null, as isEmpty is called on it; the first item starts selected so
		// Enter can accept at once.
		if (!content.isEmpty()) {
			list.setSelectedIndex(0);
		}
	}
	
	
	protected ListCellRenderer createExpansionOpportunityRenderer() {
		return new Renderer();
	}
	
	
	public Dimension getPreferredSize() {
		ignoreMouseMotionBetweenContentChangeAndPopupResize = false;
		Dimension  size = super.getPreferredSize();
		// Adds 30 pixels of width with a floor of 60: a natural width of 100 gives 130, one of 20
		// gives 60.
		return new Dimension(Math.max(60, size.width + 30), size.height);
	}
	
	
	// отрисовка элемента списка: иконка и описание варианта подсказки
	private static final class Renderer extends JLabel implements ListCellRenderer {
		Renderer() {
			setBorder(new EmptyBorder(0, 4, 0, 8));
			setOpaque(true);
		}
		
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			ExpansionOpportunity opportunity = (ExpansionOpportunity)value;
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} 
			else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setEnabled(list.isEnabled());
			setFont(list.getFont());
			setIcon(opportunity.getIcon());
			setText(opportunity.getDescription());
			return this;
		}
		/**
		 * The renderer only stamps cells while the list paints, so its own layout and repaint
		 * requests are dropped.
		 */
		public void validate(){}
		public void revalidate(){}
		public void repaint(long a, int b, int c, int d, int e){}
		public void repaint(Rectangle rect){}
	}
	

	private class List extends JList {
		
		public List() {
			setBorder(null);
			setRequestFocusEnabled(false);
			
			
			// событие нажатии кнопки мыши на компонтент
			addMouseListener(new MouseAdapter() {
				
				// мышка отпущена
				public void mouseReleased(MouseEvent e) {
					if (ignoreMouseMotionBetweenContentChangeAndPopupResize) {
						return;
					}
					if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
						acceptSelectedItem();						
					}
				}
			}
			);			
			
			// двигался мышкой по списку
			addMouseMotionListener(new MouseMotionAdapter() {
				
				// выделяем элемент списка под курсором мыши
				
				public void mouseMoved(MouseEvent e) {
					if (ignoreMouseMotionBetweenContentChangeAndPopupResize) {
						return;
					}
					int newSelectionIndex = locationToIndex(e.getPoint());
					if (newSelectionIndex != -1) {
						setSelectedIndex(newSelectionIndex);
						
					}
					
				}
			}
			);			
		}
		
		/**
		 * Keeping the list out of focus leaves key events with the text component, where the
		 * manager's overridden Up, Down, Enter and Escape actions handle them.
		 */
		public boolean isFocusTraversable() {
			return false;
		}
		
		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}
	}
	
	
	
}
