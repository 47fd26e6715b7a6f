package solvitix.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Texts of the user interface, from the Language properties bundle beside this class.
 */
public class Language {
    /**
     * Loaded once when the class loads; a missing bundle makes the class fail to initialize.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle("solvitix.util.Language");

    /**
     * The text for the key, with {0}, {1}... replaced by the arguments.
     */
    public static String getText(String key, Object... args) {
        // A missing key throws MissingResourceException; texts are MessageFormat patterns, so a
        // literal single quote must be doubled.
        return MessageFormat.format(bundle.getString(key), args);
    }
}
