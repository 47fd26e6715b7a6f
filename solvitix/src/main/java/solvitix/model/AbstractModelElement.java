/*
 * Base state shared by model elements: an integer type code, start and end positions in the
 * source, an optional parent and a lazily created list of inspection results. Subclasses that have
 * children override getChildren.
 */
package solvitix.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class AbstractModelElement {
    
    /**
     * Type code every element starts with; a type of 0 also makes getModelTokenSet clear a range
     * instead of painting it.
     */
    public final static int DEFAULT = 0;
    
    private Collection<InspectionResult> inspectionResults;

    /**
     * Creates the list on first use, so elements that never get results allocate nothing; callers
     * receive the live collection and may add to it.
     */
    public Collection<InspectionResult> getInspectionResults() {
        if (inspectionResults == null) {
            inspectionResults = new ArrayList<InspectionResult>(2);
        }
        return inspectionResults;
    }

    public void addInspectionResult(InspectionResult inspectionResult) {
        getInspectionResults().add(inspectionResult);
    }
    private int type = DEFAULT;
    private int elementStart;
    private int elementEnd;

    public void setElementBounds(int start, int end) {
        this.elementStart = start;
        this.elementEnd = end;
    }

    public int getElementStart() {
        return this.elementStart;
    }

    public int getElementEnd() {
        return this.elementEnd;
    }

    public final int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    
    /**
     * By default there are no children, and the shared immutable empty list is returned, so
     * callers must not add to it.
     */
    public List<? extends AbstractModelElement> getChildren() {
        return Collections.<AbstractModelElement>emptyList();
    }
    
    private AbstractModelElement parent = null;

    public AbstractModelElement getParent() {
        return parent;
    }

    public void setParent(AbstractModelElement parent) {
        this.parent = parent;
    }
}
