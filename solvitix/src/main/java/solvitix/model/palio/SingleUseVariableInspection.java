/*
 * Flags variables whose exact text occurs only once in an object. generate takes the object's
 * latest model, collect walks the element tree depth first and groups VARIABLE elements by their
 * source text, and each name with a single occurrence gets an informative result on that element.
 */
package solvitix.model.palio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.com.torn.jpalio.grammar.PalioParser;

import solvitix.model.InformativeInspectionResult;
import solvitix.model.engine.ModelGenerationEngine;
import solvitix.model.inspection.AbstractInspection;

import torn.omea.framework.core.OmeaObjectId;

/**
 * Global inspection: a variable named only once in the whole object, which is often a misspelt
 * name.
 */
public class SingleUseVariableInspection extends AbstractInspection<OmeaObjectId, PalioInternalModel, PalioPublicModel> {

    public void generate(OmeaObjectId key, ModelGenerationEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> modelGenerationEngine) {
        PalioInternalModel model = modelGenerationEngine.getInternalModel(key);
        if (model == null) {
            return;
        }
        // Each name maps to its elements in tree order; HashMap iteration gives no fixed order of
        // the results added.
        Map<String, List<PalioModelElement>> uses = new HashMap<String, List<PalioModelElement>>();
        collect(model, model.getText(), uses);
        for (Map.Entry<String, List<PalioModelElement>> e : uses.entrySet()) {
            // For "@a {  }\n$f(@a, @b" the name @a has two entries and @b one, so only @b is
            // flagged.
            if (e.getValue().size() == 1) {
                e.getValue().get(0).addInspectionResult(new InformativeInspectionResult("Variable " + e.getKey() + " is used only once"));
            }
        }
    }

    private void collect(PalioModelElement element, String text, Map<String, List<PalioModelElement>> uses) {
        for (PalioModelElement child : element.getChildren()) {
            if (child.getType() == PalioParser.VARIABLE) {
                // The name is the element's text as written, so names differing in case count as
                // different variables.
                String name = text.substring(child.getElementStart(), child.getElementEnd());
                if (!uses.containsKey(name)) {
                    uses.put(name, new ArrayList<PalioModelElement>());
                }
                uses.get(name).add(child);
            }
            collect(child, text, uses);
        }
    }
}
