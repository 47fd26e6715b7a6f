// Stand-in for the torn library's PreferenceChangeEvent.
package torn.prefs;

import java.util.EventObject;

public class PreferenceChangeEvent extends EventObject {
    public PreferenceChangeEvent(Preferences node) {
        super(node);
    }
}
