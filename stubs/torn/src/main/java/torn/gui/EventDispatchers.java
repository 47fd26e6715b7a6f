// Stand-in for the torn library's EventDispatchers.
package torn.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import torn.util.EventDispatcher;

public class EventDispatchers {
    public static final EventDispatcher changeEventDispatcher = new EventDispatcher() {
        public void dispatch(Object listener, Object event) {
            ((ChangeListener) listener).stateChanged((ChangeEvent) event);
        }
    };
}
