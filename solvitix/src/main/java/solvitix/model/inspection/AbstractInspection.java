package solvitix.model.inspection;

import solvitix.model.engine.ModelGenerationEngine;

/**
 * One rule run over the model of an object; it adds its results to the elements concerned.
 */
public abstract class AbstractInspection<K, IM, PM> {
    /**
     * DefaultInspectionEngine counts the step done once this returns, so results must be added
     * before then.
     */
    public abstract void generate(K key, ModelGenerationEngine<K, IM, PM> modelGenerationEngine);
}
