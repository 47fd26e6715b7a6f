// Stand-in for the torn library's PreferenceChangeListener.
package torn.prefs;

public interface PreferenceChangeListener {
    void preferenceChange(PreferenceChangeEvent e);
}
