package solvitix.model.palio;

import org.antlr.runtime.CommonToken;
import org.antlr.runtime.tree.CommonTree;

import pl.com.torn.jpalio.grammar.PalioParser;

import solvitix.model.AbstractModelElement;
import solvitix.model.engine.AbstractModelGenerationEngine;

import torn.omea.framework.core.OmeaObjectId;

/**
 * Builds the model of a Palio object from its text with the Palio parser.
 */
public class PalioModelGenerationEngine extends AbstractModelGenerationEngine<OmeaObjectId, PalioInternalModel, PalioPublicModel> {

    public void generate(OmeaObjectId id, String text) {
        PalioParser parser = new PalioParser(text);
        CommonTree tree = parser.parse();
        // Errors are read after parse so they include all found while parsing.
        PalioInternalModel model = new PalioInternalModel(text, parser.getErrors());
        addChildren(model, tree);
        // The model is stored before listeners are told, so they can read it; it replaces any
        // earlier model of the id.
        internalModels.put(id, model);
        fireGenerationCompleted(id);
    }

    /**
     * Drops the model of an object that has none, such as a Groovy object.
     */
    public void cancel(OmeaObjectId id) {
        internalModels.remove(id);
        fireGenerationCancelled(id);
    }

    /**
     * A node's token holds the node's character range, its stop index inclusive.
     */
    private static void addChildren(PalioModelElement element, CommonTree node) {
        for (int i = 0; i < node.getChildCount(); i++) {
            CommonTree child = (CommonTree) node.getChild(i);
            CommonToken token = (CommonToken) child.getToken();
            PalioModelElement childElement = new PalioModelElement();
            // BLOCK becomes DEFAULT, the type EmptyBlockInspection looks for.
            childElement.setType(child.getType() == PalioParser.BLOCK ? AbstractModelElement.DEFAULT : child.getType());
            // The stop index is inclusive, so +1 makes the end exclusive: a token at 3..6 gives
            // bounds 3..7.
            childElement.setElementBounds(token.getStartIndex(), token.getStopIndex() + 1);
            // The subtree is built before the element joins its parent, keeping tree order.
            addChildren(childElement, child);
            element.addChild(childElement);
        }
    }
}
