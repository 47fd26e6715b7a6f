// Stand-in for the torn library's ListenerList.
package torn.util;

import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerList {
    private final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<Object>();

    public void add(Object listener) {
        listeners.addIfAbsent(listener);
    }

    public void remove(Object listener) {
        listeners.remove(listener);
    }

    public boolean isEmpty() {
        return listeners.isEmpty();
    }

    /**
     * Hands the event to every listener, in the order they were added.
     */
    public void dispatchEvent(EventDispatcher dispatcher, Object event) {
        for (Object listener : listeners) {
            dispatcher.dispatch(listener, event);
        }
    }
}
