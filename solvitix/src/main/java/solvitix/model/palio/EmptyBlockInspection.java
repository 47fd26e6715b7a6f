/*
 * Flags blocks whose text between the braces is only whitespace: generate fetches the object's
 * latest model and walks its element tree depth first, adding an informative result to each such
 * block.
 */
package solvitix.model.palio;

import solvitix.model.AbstractModelElement;
import solvitix.model.InformativeInspectionResult;
import solvitix.model.engine.ModelGenerationEngine;
import solvitix.model.inspection.AbstractInspection;

import torn.omea.framework.core.OmeaObjectId;

/**
 * Local inspection: a block {...} holding nothing but blanks.
 */
public class EmptyBlockInspection extends AbstractInspection<OmeaObjectId, PalioInternalModel, PalioPublicModel> {

    public void generate(OmeaObjectId key, ModelGenerationEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> modelGenerationEngine) {
        PalioInternalModel model = modelGenerationEngine.getInternalModel(key);
        // With no model for the key there is nothing to inspect.
        if (model != null) {
            inspect(model, model.getText());
        }
    }

    private void inspect(PalioModelElement element, String text) {
        for (PalioModelElement child : element.getChildren()) {
            // Only a block (DEFAULT type) with no child elements and at least two characters, its
            // braces, can qualify; bounds end exclusive, so for "{  }" at 3..7 the substring 4..6
            // is "  ", which trims to empty.
            if (child.getType() == AbstractModelElement.DEFAULT && child.getChildren().isEmpty()
                    && child.getElementEnd() - child.getElementStart() >= 2
                    && text.substring(child.getElementStart() + 1, child.getElementEnd() - 1).trim().isEmpty()) {
                child.addInspectionResult(new InformativeInspectionResult("Empty block"));
            }
            // Recurses into every child, so empty blocks nested at any depth are found.
            inspect(child, text);
        }
    }
}
