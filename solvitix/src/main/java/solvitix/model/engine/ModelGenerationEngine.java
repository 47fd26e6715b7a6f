package solvitix.model.engine;

/**
 * Builds models of items identified by keys of type K: an internal model IM and a public model
 * PM.
 */
public interface ModelGenerationEngine<K, IM, PM> {
    /**
     * The last model generated for the key, or null when there is none.
     */
    public IM getInternalModel(K key);
}
