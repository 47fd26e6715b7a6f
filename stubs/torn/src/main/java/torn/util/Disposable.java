// Stand-in for the torn library's Disposable.
package torn.util;

public interface Disposable {
    void dispose();
}
