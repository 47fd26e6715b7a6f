// Stand-in for the torn library's CollectionUtils.
package torn.util;

public class CollectionUtils {
    /**
     * Tells if the array holds an element equal to the given one.
     */
    public static boolean contains(Object[] array, Object element) {
        for (Object o : array) {
            if (o == null ? element == null : o.equals(element)) {
                return true;
            }
        }
        return false;
    }
}
