/*
 * Base for model generation engines. It holds the internal models by key in a concurrent map that
 * subclasses fill. When subclasses report that a generation completed or was cancelled, it
 * notifies the registered listeners in the order they were added.
 */
package solvitix.model.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the generated internal models and tells listeners when a generation completes or is
 * cancelled.
 */
public abstract class AbstractModelGenerationEngine<K, IM, PM> implements ModelGenerationEngine<K, IM, PM> {
    protected final Map<K, IM> internalModels = new ConcurrentHashMap<K, IM>();
    /**
     * A copy-on-write list lets listeners be added during a notification without disturbing the
     * loop that is running.
     */
    private final CopyOnWriteArrayList<ModelGenerationEngineListener<K, IM, PM>> listeners =
            new CopyOnWriteArrayList<ModelGenerationEngineListener<K, IM, PM>>();

    public void addModelGenerationEngineListener(ModelGenerationEngineListener<K, IM, PM> listener) {
        listeners.add(listener);
    }

    public IM getInternalModel(K key) {
        // A null key returns null here, because ConcurrentHashMap.get throws NullPointerException
        // on null.
        return key == null ? null : internalModels.get(key);
    }

    protected void fireGenerationCompleted(K key) {
        for (ModelGenerationEngineListener<K, IM, PM> listener : listeners) {
            listener.generationCompleted(this, key);
        }
    }

    protected void fireGenerationCancelled(K key) {
        for (ModelGenerationEngineListener<K, IM, PM> listener : listeners) {
            listener.generationCancelled(this, key);
        }
    }
}
