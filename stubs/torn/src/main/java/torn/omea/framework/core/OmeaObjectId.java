// Stand-in for the object store's OmeaObjectId: the identity of a stored object.
package torn.omea.framework.core;

public interface OmeaObjectId {
}
