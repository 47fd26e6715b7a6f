package solvitix.model.palio;

import java.util.ArrayList;
import java.util.List;

import solvitix.model.AbstractModelElement;

/**
 * An element of a Palio object's model: a call, variable, string or block, with the elements
 * inside it. Its type is a token type of the Palio tokenizer, or DEFAULT for a block.
 */
public class PalioModelElement extends AbstractModelElement {
    private final List<PalioModelElement> children = new ArrayList<PalioModelElement>();

    /**
     * This is the live list; elements added to it directly get no parent, so use addChild.
     */
    public List<PalioModelElement> getChildren() {
        return children;
    }

    public void addChild(PalioModelElement child) {
        child.setParent(this);
        children.add(child);
    }
}
