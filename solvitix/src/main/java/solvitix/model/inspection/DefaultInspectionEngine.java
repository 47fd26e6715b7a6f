/*
 * Runs the registered local inspections and then the global ones for each scheduled document id,
 * one inspection at a time. currentInspectionState maps each pending id to the number of local and
 * global inspections already finished for it. scheduleInspection resets an id to zero and runs
 * InvokeInspections on the calling thread. Each step picks the next inspection, calls generate and
 * advances the stored counters if the state was not replaced meanwhile, then calls run again, so
 * one call works through all pending work. cancelInspection drops an id, which stops further steps
 * for it.
 */
package solvitix.model.inspection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.text.JTextComponent;

import solvitix.model.engine.AbstractModelGenerationEngine;
import solvitix.model.engine.ModelGenerationEngine;

public class DefaultInspectionEngine<K, IM, PM>
        extends AbstractInspectionEngine<K, IM, PM> {

    private JTextComponent textComponent;

    /**
     * Per-id progress: the index of the next local and of the next global inspection to run.
     * Entries are only ever replaced, never changed in place, so an identity check shows whether
     * the state moved on while generate ran.
     */
    private class InspectionNr {

        int local;
        int global;

        private InspectionNr(int local, int global) {
            this.local = local;
            this.global = global;
        }
    }

    public DefaultInspectionEngine(JTextComponent textComponent) {
        this.textComponent = textComponent;
    }
    /**
     * An id is present only while its inspections are pending; the last global step and
     * cancelInspection remove it.
     */
    private Map<K, InspectionNr> currentInspectionState =
                    Collections.synchronizedMap(new HashMap<K, InspectionNr>());
    private List<AbstractInspection<K, IM, PM>> globalInspections =
                                                Collections.synchronizedList(
                    new ArrayList<AbstractInspection<K, IM, PM>>());
    private List<AbstractInspection<K, IM, PM>> localInspections =
                                                Collections.synchronizedList(
                    new ArrayList<AbstractInspection<K, IM, PM>>());
    ExecutorService executor = Executors.newSingleThreadExecutor();

    public void installGlobalInspection(AbstractInspection<K, IM, PM> inspection) {
        globalInspections.add(inspection);
    }

    public void installLocalInspection(AbstractInspection<K, IM, PM> inspection) {
        localInspections.add(inspection);
    }

    private final class InvokeInspections implements Runnable {

        ModelGenerationEngine<K, IM, PM> modelGenerationEngine;

        private InvokeInspections(ModelGenerationEngine<K, IM, PM> modelGenerationEngine) {
            this.modelGenerationEngine = modelGenerationEngine;
        }

        public void run() {
            K currId = (K) textComponent.getClientProperty("content");
            InspectionNr currObjInspection = currentInspectionState.get(currId);
            // The document whose id is in the component's "content" property finishes all its
            // local inspections before any other document is served.
            if (currObjInspection != null &&
                    currObjInspection.local < localInspections.size()) {
                localInspections.get(currObjInspection.local).generate(currId, modelGenerationEngine);
                // The map's own lock makes the check and the put atomic with respect to other
                // operations on the synchronized map.
                synchronized (currentInspectionState) {
                    // As below, progress is stored only if the state was neither replaced nor
                    // cancelled while generate ran.
                    if (currentInspectionState.get(currId) == currObjInspection) {
                        currentInspectionState.put(
                                currId,
                                new InspectionNr(currObjInspection.local + 1, currObjInspection.global));
                    }
                }
                // Runs the next step on the same thread; local steps return without firing
                // completion.
                new InvokeInspections(modelGenerationEngine).run();
                return;
            }
            // When the shown document has no local work left, the id with the lowest local index
            // is picked. Starting min at the list size skips ids whose local inspections are done.
            int min = localInspections.size();
            K minId = null;
            for (K currObjId : currentInspectionState.keySet()) {
                InspectionNr tempMin = currentInspectionState.get(currObjId);
                if (tempMin != null && tempMin.local < min) {
                    minId = currObjId;
                    min = tempMin.local;
                }
            }
            if (minId != null) {
                localInspections.get(min).generate(minId, modelGenerationEngine);
                synchronized (currentInspectionState) {
                    InspectionNr tempMin = currentInspectionState.get(minId);
                    if (tempMin != null && tempMin.local == min) {
                        currentInspectionState.put(minId, new InspectionNr(min + 1, tempMin.global));
                    }
                }
                new InvokeInspections(modelGenerationEngine).run();
                return;
            }

            // Reached only when every pending id has finished its local inspections; global
            // inspections are then picked by the same lowest-index rule.
            min = globalInspections.size();
            minId = null;
            for (K currObjId : currentInspectionState.keySet()) {
                InspectionNr tempMin = currentInspectionState.get(currObjId);
                if (tempMin != null && tempMin.global < min) {
                    minId = currObjId;
                    min = tempMin.global;
                }
            }
            if (minId != null) {
                globalInspections.get(min).generate(minId, modelGenerationEngine);
                synchronized (currentInspectionState) {
                    InspectionNr tempMin = currentInspectionState.get(minId);
                    if (tempMin != null && tempMin.global == min) {
                        // With three global inspections, finishing index 0 or 1 advances the
                        // counter, while finishing index 2 removes the id and ends its inspection.
                        if (min < (globalInspections.size() - 1)) {
                            currentInspectionState.put(minId, new InspectionNr(tempMin.local, min + 1));
                        } else {

                            currentInspectionState.remove(minId);
                        }
                    }
                }

                new InvokeInspections(modelGenerationEngine).run();


            }
            // Fired with the id that was shown when this run started. It is reached when no work
            // remains, and also after each global step once its nested run returns.
            fireGenerationCompleted(currId);

        }
    }

    public void scheduleInspection(K id, AbstractModelGenerationEngine<K, IM, PM> modelGenerationEngine) {
        // Rescheduling restarts an id from the first local inspection, and the new entry makes a
        // step already running for it skip its write-back.
        currentInspectionState.put(id, new InspectionNr(0, 0));
        new InvokeInspections(modelGenerationEngine).run();
    }

    public void cancelInspection(K object) {
        currentInspectionState.remove(object);
    }
}
