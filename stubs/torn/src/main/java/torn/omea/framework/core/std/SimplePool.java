// Stand-in for the object store's SimplePool: an in-memory store of objects keyed by Id.
package torn.omea.framework.core.std;

import java.util.HashMap;
import java.util.Map;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

public class SimplePool {
    /**
     * The identity of an object of the pool: a key, compared by equals.
     */
    public static final class Id implements OmeaObjectId {
        private final Object key;

        public Id(Object key) {
            this.key = key;
        }

        public Object getKey() {
            return key;
        }

        public boolean equals(Object o) {
            return o instanceof Id && ((Id) o).key.equals(key);
        }

        public int hashCode() {
            return key.hashCode();
        }

        public String toString() {
            return String.valueOf(key);
        }
    }

    private final Map<OmeaObjectId, OmeaObject> objects = new HashMap<OmeaObjectId, OmeaObject>();

    /**
     * Returns the object with the given key, created empty when the pool has none.
     */
    public synchronized OmeaObject create(Object key) {
        Id id = new Id(key);
        OmeaObject object = objects.get(id);
        if (object == null) {
            object = new OmeaObject(id);
            objects.put(id, object);
        }
        return object;
    }

    public OmeaObject get(OmeaObjectId id) throws OmeaException {
        return get(id, true);
    }

    /**
     * With mustExist false a missing object gives null rather than an exception.
     */
    public synchronized OmeaObject get(OmeaObjectId id, boolean mustExist) throws OmeaException {
        OmeaObject object = objects.get(id);
        if (object == null && mustExist) {
            throw new OmeaException("No object " + id);
        }
        return object;
    }
}
