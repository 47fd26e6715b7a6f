/*
 * Callbacks told when an inspection engine has finished or cancelled the inspections of an object.
 */
package solvitix.model.inspection;

public interface InspectionEngineListener<K, IM, PM> {
    public void generationCompleted(AbstractInspectionEngine<K, IM, PM> inspectionEngine, K object);

    public void generationCancelled(AbstractInspectionEngine<K, IM, PM> inspectionEngine, K object);
}
