/*
 * Callbacks told when a model generation engine has finished or cancelled the model of an object.
 */
package solvitix.model.engine;

public interface ModelGenerationEngineListener<K, IM, PM> {
    public void generationCompleted(AbstractModelGenerationEngine<K, IM, PM> modelGenerationEngine, K object);

    public void generationCancelled(AbstractModelGenerationEngine<K, IM, PM> modelGenerationEngine, K object);
}
