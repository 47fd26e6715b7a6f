// Stand-in for the torn library's ResourceManager: icons are read from the class path.
package torn.util;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ResourceManager {
    /**
     * Returns the icon at the given class path location, or null when there is none.
     */
    public static Icon getIcon(String path) {
        URL url = Thread.currentThread().getContextClassLoader().getResource(path);
        return url == null ? null : new ImageIcon(url);
    }
}
