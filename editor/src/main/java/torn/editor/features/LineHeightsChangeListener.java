package torn.editor.features;

import java.util.EventListener;

public interface LineHeightsChangeListener extends EventListener {
    /**
     * Heights may have changed with the line count the same.
     */
    public void linesChanged(LineHeightsChangeEvent event);

    /**
     * Sent when the count grew; the event says neither where nor by how many lines.
     */
    public void linesInserted(LineHeightsChangeEvent event);

    public void linesRemoved(LineHeightsChangeEvent event);
}
