// Stand-in for the torn library's EventDispatcher: delivers one event to one listener.
package torn.util;

public interface EventDispatcher {
    void dispatch(Object listener, Object event);
}
