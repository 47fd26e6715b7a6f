/*
 * Turns document edits, document swaps, resizes and font changes of one text component into three
 * kinds of event for its listeners, with one shared instance per component. It tracks the line
 * count as the number of root element children; after an insert or remove it compares the new
 * count with the old to choose linesInserted, linesRemoved or linesChanged. Attribute changes,
 * document swaps, resizes and font changes always fire linesChanged. Instances are made on first
 * request and kept in a map keyed by the component.
 */
package torn.editor.features;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;

import torn.editor.common.TextComponentDocumentHandler;
import torn.util.EventDispatcher;
import torn.util.ListenerList;

/**
 * Tells listeners when the lines of a text component are inserted or removed, and when their
 * heights may have changed: after edits within lines, a resize or a new font.
 */
public class LineHeights {
    private static final Map<JTextComponent, LineHeights> instances = new WeakHashMap<JTextComponent, LineHeights>();

    /**
     * The dispatchers hold no state, so every instance shares them.
     */
    private static final EventDispatcher changedDispatcher = new EventDispatcher() {
        public void dispatch(Object listener, Object event) {
            ((LineHeightsChangeListener) listener).linesChanged((LineHeightsChangeEvent) event);
        }
    };
    private static final EventDispatcher insertedDispatcher = new EventDispatcher() {
        public void dispatch(Object listener, Object event) {
            ((LineHeightsChangeListener) listener).linesInserted((LineHeightsChangeEvent) event);
        }
    };
    private static final EventDispatcher removedDispatcher = new EventDispatcher() {
        public void dispatch(Object listener, Object event) {
            ((LineHeightsChangeListener) listener).linesRemoved((LineHeightsChangeEvent) event);
        }
    };

    private final JTextComponent component;
    private final ListenerList listeners = new ListenerList();
    /**
     * The count after the last event; linesUpdated compares against it to tell inserts from
     * removals.
     */
    private int lineCount;

    private final TextComponentDocumentHandler documentHandler = new TextComponentDocumentHandler() {
        public void insertUpdate(DocumentEvent e) {
            linesUpdated();
        }

        public void removeUpdate(DocumentEvent e) {
            linesUpdated();
        }

        public void changedUpdate(DocumentEvent e) {
            fire(changedDispatcher);
        }

        // The count is reset to the new document before firing, so a swap is never reported as
        // lines inserted or removed.
        public void documentChanged() {
            lineCount = countLines();
            fire(changedDispatcher);
        }
    };

    private LineHeights(JTextComponent component) {
        this.component = component;
        // Counted before the handler is installed, so the first edit compares against the current
        // document.
        lineCount = countLines();
        documentHandler.install(component);
        component.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                fire(changedDispatcher);
            }
        });
        component.addPropertyChangeListener("font", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                fire(changedDispatcher);
            }
        });
    }

    /**
     * Every caller asking for the same component gets the same instance.
     */
    public static synchronized LineHeights getLineHeightsForComponent(JTextComponent component) {
        LineHeights lineHeights = instances.get(component);
        if (lineHeights == null) {
            lineHeights = new LineHeights(component);
            instances.put(component, lineHeights);
        }
        return lineHeights;
    }

    public void addLineHeightsChangeListener(LineHeightsChangeListener listener) {
        listeners.add(listener);
    }

    public void removeLineHeightsChangeListener(LineHeightsChangeListener listener) {
        listeners.remove(listener);
    }

    private int countLines() {
        // A component with no document counts as zero lines.
        return component.getDocument() == null ? 0 : component.getDocument().getDefaultRootElement().getElementCount();
    }

    private void linesUpdated() {
        int oldCount = lineCount;
        lineCount = countLines();
        // With 3 lines, pressing Enter makes 4 and fires linesInserted; joining two lines fires
        // linesRemoved; typing a letter keeps 3 and fires linesChanged, since a wrapped line may
        // grow.
        fire(lineCount > oldCount ? insertedDispatcher : lineCount < oldCount ? removedDispatcher : changedDispatcher);
    }

    private void fire(EventDispatcher dispatcher) {
        // With no listeners no event object is made.
        if (!listeners.isEmpty()) {
            listeners.dispatchEvent(dispatcher, new LineHeightsChangeEvent(this));
        }
    }
}
