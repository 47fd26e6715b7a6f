package solvitix.project;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;

/**
 * A working session over an object store. An object's content lies in the "content" attribute
 * of the object its "tag" reference points to; the key of its "object-type" reference is its
 * type id: 1..100 for Palio, 101..200 for Groovy.
 */
public class Session {
    public static final long PALIO_TYPE = 1L;
    public static final long GROOVY_TYPE = 101L;

    private final SimplePool pool;
    private final Palio palio = new Palio();

    public Session(SimplePool pool) {
        this.pool = pool;
    }

    public Palio palio() {
        return palio;
    }

    public final class Palio {
        public SimplePool context() {
            return pool;
        }
    }

    /**
     * Puts an object with the given name, type and content into the store.
     */
    public OmeaObjectId addObject(String name, long typeId, String content) {
        OmeaObject object = pool.create(name);
        // Content lives in a separate tag object, named after the object with a "tag:" prefix.
        OmeaObject tag = pool.create("tag:" + name);
        tag.setAttribute("content", content);
        object.setReference("tag", tag.getId());
        // The type object's key is the type id itself, which getTypeId reads back as a Long; each
        // call makes a new one.
        object.setReference("object-type", pool.create(Long.valueOf(typeId)).getId());
        return object.getId();
    }

    public String getContent(OmeaObjectId id) throws OmeaException {
        return (String) pool.get(pool.get(id).getReference("tag")).getAttribute("content");
    }

    public void setContent(OmeaObjectId id, String content) throws OmeaException {
        pool.get(pool.get(id).getReference("tag")).setAttribute("content", content);
    }

    public long getTypeId(OmeaObjectId id) throws OmeaException {
        // The casts hold for objects made by addObject: a SimplePool.Id whose key is a Long.
        return (Long) ((SimplePool.Id) pool.get(id).getReference("object-type")).getKey();
    }

    public boolean isPalio(OmeaObjectId id) throws OmeaException {
        long type = getTypeId(id);
        // Any id in 1..100 counts, not only PALIO_TYPE; GROOVY_TYPE, 101, does not.
        return type >= 1 && type <= 100;
    }
}
