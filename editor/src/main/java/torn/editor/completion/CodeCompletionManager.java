package torn.editor.completion;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import torn.dynamic.MethodInvocation;
import torn.editor.common.TextComponentDocumentHandler;
import torn.gui.PopupPane;
import torn.util.Function;
import torn.util.Timeout;

/**
 * Shows a completion popup at the caret and keeps it in step with edits and caret moves. Keys are
 * bound only while the popup's visibility matches each binding's state.
 */
public class CodeCompletionManager {
	
	
	// инициализируется updater по таймеру - для отложенного перехода
	private final Timeout updater = new Timeout(400, new Runnable() {
		
		// по таймеру заново активируем поп ап подсказок
		public void run() {
			// Fires 400 ms after the last caret move while the popup is shown, so a run of caret
			// moves causes only one refresh.
			activate();			
		}
	}); 

	
	// задаем комбинации клавиш
	private static final KeyStroke UP		    = KeyStroke.getKeyStroke(KeyEvent.VK_UP,    0                );
	private static final KeyStroke DOWN			= KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,  0                );
	private static final KeyStroke ENTER		= KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0                );
	private static final KeyStroke ESCAPE		= KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0                );
	private static final KeyStroke CTRL_SPACE	= KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_MASK);
	
	
	// компонент наследник JTextComponent  на котором реализуется поп ап подсказок
	private final JTextComponent       textComponent;
	// поставляет варианты подсказок для позиции в документе
	private       ExpansionManager     expansionManager;
	
	
	// отвечает за логику поп апа подсказок
	private final TextComponentDocumentHandler documentHandler = new TextComponentDocumentHandler() {
		
		// реализация абстрактного интерфейса
		// на добавление текста запускаем обновление
		public void insertUpdate(DocumentEvent e) {
			// Refreshes only when the edit ends at the caret. For example, inserting 3 chars at
			// offset 10 with the caret at 13 refreshes.
			update(e);
		}
		
		// реализация
		// на удаление текста запускаем обновление
		public void removeUpdate(DocumentEvent e) {
			update(e);
		}
		
		// реализация
		// при изменении чего угодно ничего не делаем
		public void changedUpdate(DocumentEvent e) {
		}
		
		
		// обновдление...
		public void update(DocumentEvent e) {
			// если поп ап поддержки активирован и позиция каретки в документе - это место добавления редактирования
			if (isActivated() && e.getOffset() + e.getLength() == textComponent.getCaretPosition()) {
				// запускаем активацию поп ап подсказок
				activate();
			}
		}
		
		// изменения в документе
		// деактивируем поп ап подсказок
		public void documentChanged() {
			// Replacing the whole document hides the popup, since its suggestions refer to the old
			// text.
			deactivate();
		}
	};
	
	private CodeCompletionPane codeCompletionPane;
	private PopupPane          popup;
	
	
	// конструкторы
	
	public CodeCompletionManager(JTextComponent textComponent) {
		this(textComponent, null);
	}

	// инициализация
	public CodeCompletionManager(JTextComponent textComponent, ExpansionManager expansionManager) {
		
		if (textComponent == null) {
			throw new IllegalArgumentException("Null component");
		}
		this.textComponent     = textComponent;
		this.expansionManager  = expansionManager;
		
		// задаем действия - это можно считать инициализацией именно таого действия
		overrideAction(CTRL_SPACE,	new MethodInvocation(this, "activate",   null),	false);
		// The last argument is the popup state in which the new action runs. In any other state
		// the key falls back to the action it replaced, so Escape, arrows and Enter keep their
		// usual behaviour while the popup is hidden.
		overrideAction(ESCAPE,		new MethodInvocation(this, "deactivate", null),	true );
		overrideAction(UP,			    invokeOnCodeCompletionPane("moveSelectionUp"),  	true );
		overrideAction(DOWN,		    invokeOnCodeCompletionPane("moveSelectionDown"),	true );
		overrideAction(ENTER,		invokeOnCodeCompletionPane("acceptSelectedItem"),	true );
		
		
		// Установка обработчика всего что происходит с редактором кода
		documentHandler.install(textComponent);
		
		// добавляем слушателя каретки в формирователь поп апа подсказок
		textComponent.addCaretListener(
			new CaretListener() {
			
				// если поп ап активирован - запускаем отложенное обновление
				public void caretUpdate(CaretEvent e) {
					if (isActivated()) {
						updater.start();
					}
				}
			}
		); 
	}
	
	
	/**
	 * The pane is looked up on first key press, not here, because codeCompletionPane stays null
	 * until the popup is first shown.
	 */
	private Function invokeOnCodeCompletionPane(final String name) {
		
		return new Function(0) {

			MethodInvocation invocation;
			
			// вызываем DefaultCodeCompletionPane.name
			public Object invoke() {
				// The invocation is built once and reused, so a pane replaced later would not be
				// picked up.
				if (invocation == null) {
					invocation = new MethodInvocation(codeCompletionPane, name, null);
				}
				return invocation.invoke();
			}
		};
	}
	
	
	private void overrideAction(KeyStroke stroke, Function function, boolean activationState) {
		InputMap  inputMap  = textComponent.getInputMap();
		ActionMap actionMap = textComponent.getActionMap();
		Object    actionKey = inputMap.get(stroke);
		
		// With no existing binding, the new action itself is used as its action-map key, and there
		// is no old action to fall back to.
		if (actionKey == null) {
			ActionOverride newAction = new ActionOverride(null, function, activationState);
			inputMap.put(stroke, newAction);
			actionMap.put(newAction, newAction);
			
		} 
		else {
			// The existing key is kept and its action wrapped, so other bindings that share that
			// key also get the override.
			Action oldAction = actionMap.get(actionKey);
			actionMap.put(actionKey, new ActionOverride(oldAction, function, activationState));
		}		
	}
	
	
	// выполняет новое действие, если состояние поп апа совпадает с activationState, иначе прежнее
	private final class ActionOverride extends AbstractAction {
		
		private final Action		oldAction;
		private final Function      withAction;
		private final boolean       activationState;

		
		ActionOverride(Action oldAction, Function withAction, boolean activationState) {
			this.oldAction 			= oldAction;
			this.withAction 	    = withAction;
			this.activationState 	= activationState;
		}

		public void actionPerformed(ActionEvent e) {
			// Runs the new action only when the popup state matches; otherwise it delegates to the
			// old action, or does nothing if there was none.
			if (activationState == isActivated()) {
				withAction.invoke();
			} 
			else if (oldAction != null) {
				oldAction.actionPerformed(e);
			}
		}
	}
	
	
	// деволтный сетер/гетер
	
	public ExpansionManager getExpansionManager() {		
		return expansionManager;		
	}

	public void setExpansionManager(ExpansionManager expansionManager) {		
		this.expansionManager = expansionManager;
	}

	public boolean isActivated() {		
		return popup != null && popup.isVisible();
	}
	
	
	public void deactivate() {		
		// Stops the timer even when the popup is already hidden, so a pending refresh cannot
		// reopen it.
		updater.stop();
		if (isActivated()) {
			popup.hide();			
		}		
	}
	
	
	// возвращает варианты подсказок для позиции в документе
	protected ExpansionInfo getExpansionInfo(int position) {
		Document document = textComponent.getDocument();
			
		// если документ не задан
		if (document == null){
			return null;
		}		
		if (expansionManager == null) {
			return null;
		}		
		return expansionManager.getExpansionInfo(document, position);		
		
	}
	
	
	// показываем поп ап подсказок у каретки и останавливаем updater
	public void activate() {
		
		int caretPosition = textComponent.getCaretPosition();
		// -1 means there is no valid caret, so the popup is hidden instead of being shown.
		if (caretPosition == -1) {
			deactivate();
			return;
		}
		
		// получаем варианты подсказок для позиции каретки
		ExpansionInfo expansionInfo = getExpansionInfo(caretPosition);
		if (expansionInfo == null) {
			deactivate();
			return;
		}

		// показываем поп ап под кареткой
		try {
			// The popup is placed just below the caret line, in component coordinates converted to
			// screen coordinates in showPopup.
			Rectangle caretRect = textComponent.modelToView(caretPosition);
			showPopup(new Point(caretRect.x, caretRect.y + caretRect.height), expansionInfo.description, expansionInfo.opportunities);			
			// Sets the caret back to where it was, since showing the popup may have moved it.
			textComponent.setCaretPosition(caretPosition);
			
		} catch (BadLocationException ble) {
		}
		
		// Stops the timer after showing, so a caret move made while showing does not trigger
		// another refresh right away.
		updater.stop();
	}
	
	
	// создаем DefaultCodeCompletionPane
	protected CodeCompletionPane createCodeCompletionPane() {		
		return new DefaultCodeCompletionPane(this);		
	}
	
	
	protected void showPopup(Point point, String desc, List<ExpansionOpportunity> opportunities) {
		
		// The pane and popup are created lazily on first show and reused afterwards.
		// popup.setFocusOnShow(false) keeps keyboard focus in the editor.
		if (codeCompletionPane == null) {			
			codeCompletionPane = createCodeCompletionPane();
			popup = new PopupPane(textComponent, codeCompletionPane.getComponent());
			popup.setFocusOnShow(false);
		}
		codeCompletionPane.setContent(desc, opportunities);
		
		// Requires the text component to be showing on screen; getLocationOnScreen throws
		// otherwise.
		Point windowStart = textComponent.getLocationOnScreen();
		popup.show(point.x + windowStart.x, point.y + windowStart.y);	
	}
	
	
}
