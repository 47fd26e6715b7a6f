// Stand-in for the torn library's Preferences: an in-memory tree of preference nodes.
package torn.prefs;

import java.util.HashMap;
import java.util.Map;

import torn.util.EventDispatcher;
import torn.util.ListenerList;

public class Preferences {
    private static final Preferences global = new Preferences();
    private static final EventDispatcher changeDispatcher = new EventDispatcher() {
        public void dispatch(Object listener, Object event) {
            ((PreferenceChangeListener) listener).preferenceChange((PreferenceChangeEvent) event);
        }
    };

    private final Map<String, Preferences> nodes = new HashMap<String, Preferences>();
    private final Map<String, String> values = new HashMap<String, String>();
    private final ListenerList listeners = new ListenerList();

    public static Preferences getGlobalInstance() {
        return global;
    }

    /**
     * The node at the given path below this one; asking twice gives the same node.
     */
    public synchronized Preferences node(String path) {
        Preferences node = nodes.get(path);
        if (node == null) {
            node = new Preferences();
            nodes.put(path, node);
        }
        return node;
    }

    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        String value = values.get(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public void putBoolean(String key, boolean value) {
        synchronized (this) {
            values.put(key, String.valueOf(value));
        }
        listeners.dispatchEvent(changeDispatcher, new PreferenceChangeEvent(this));
    }

    public void addPreferenceChangeListener(PreferenceChangeListener listener) {
        listeners.add(listener);
    }

    public void removePreferenceChangeListener(PreferenceChangeListener listener) {
        listeners.remove(listener);
    }
}
