/*
 * Base for engines that run inspections over models built by a model generation engine. Subclasses
 * schedule and cancel the work per object, and call fireGenerationCompleted when an object's
 * inspections finish, which tells each registered listener in the order it was added.
 */
package solvitix.model.inspection;

import java.util.concurrent.CopyOnWriteArrayList;

import solvitix.model.engine.AbstractModelGenerationEngine;

/**
 * Runs inspections over generated models and tells listeners when an object's inspections are
 * done.
 */
public abstract class AbstractInspectionEngine<K, IM, PM> {
    /**
     * Copy-on-write, so a listener can be added while another thread fires; each loop walks a
     * snapshot of the list.
     */
    private final CopyOnWriteArrayList<InspectionEngineListener<K, IM, PM>> listeners =
            new CopyOnWriteArrayList<InspectionEngineListener<K, IM, PM>>();

    public void addModelGenerationEngineListener(InspectionEngineListener<K, IM, PM> listener) {
        listeners.add(listener);
    }

    protected void fireGenerationCompleted(K key) {
        for (InspectionEngineListener<K, IM, PM> listener : listeners) {
            listener.generationCompleted(this, key);
        }
    }

    public abstract void scheduleInspection(K id, AbstractModelGenerationEngine<K, IM, PM> modelGenerationEngine);

    public abstract void cancelInspection(K object);
}
