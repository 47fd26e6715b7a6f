/*
 * Marks a fragment as a full-width band across whole lines of the text component, for a compare
 * view, and links itself to a CompareMarkPainter that draws the band on an overlay panel in a
 * layered pane. The constructor hands the marker to that painter, which later reads
 * getOverlayRectangle to place the band. install expects the text component to be the view of a
 * JScrollPane and listens to its viewport so each scroll repaints the overlay. uninstall removes
 * the overlay panel and that listener before the base marker releases the component.
 */
package torn.editor.marker;

import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import torn.editor.common.Fragment;

public class CompareLineMarker extends Marker {
    private boolean active = true;
    private ChangeListener scrollBarChangeHandler;

    public CompareLineMarker(MarkAreaSelector markAreaSelector,
        MarkPainter markPainter) {
        super(markAreaSelector, markPainter);

        // Only a CompareMarkPainter gets the back link; getMarkPanel and the scroll handler still
        // cast the painter to that type.
        if (markPainter instanceof CompareMarkPainter) {
            ((CompareMarkPainter) markPainter).setCompareLineMarker(this);
        }
    }

    public JPanel getMarkPanel() {
        return ((CompareMarkPainter) getMarkPainter()).getOverlayPanel();
    }

    public void setActive(boolean state) {
        this.active = state;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    protected Rectangle calculateMarkBounds(Fragment mark) {
        // Empty rectangles stand in when a position cannot be mapped, so the arithmetic below
        // never meets null.
        Rectangle start = new Rectangle(0, 0, 0, 0);
        Rectangle end = new Rectangle(0, 0, 0, 0);
        int addY = 0;

        try {
            // A start offset at or past the document's end position has no view of its own, so the
            // last character's rectangle is used and the band is pushed one line height lower,
            // just below the last line.
            if (mark.getStartOffset() >= getTextComponent().getDocument()
                                                      .getEndPosition()
                                                      .getOffset()) {
                start = getTextComponent().modelToView(getTextComponent()
                                                           .getDocument()
                                                           .getEndPosition()
                                                           .getOffset() - 1);
            } else {
                start = getTextComponent().modelToView(mark.getStartOffset());
            }
        } catch (BadLocationException e) {
        } finally {
            // modelToView can return null as well as throw, so both cases fall back to an empty
            // rectangle.
            if (start == null) {
                start = new Rectangle(0, 0, 0, 0);
            }

            if (mark.getStartOffset() >= getTextComponent().getDocument()
                                                      .getEndPosition()
                                                      .getOffset()) {
                addY = start.height;
            }
        }

        try {
            // endOffset - 1 is the last character inside the fragment, so a fragment ending with a
            // newline stops on that newline's line, not on the next one.
            end = getTextComponent().modelToView(mark.getEndOffset() - 1);
        } catch (BadLocationException e) {
            end = new Rectangle(0, 0, 0, 0);
        } finally {
            if (end == null) {
                end = new Rectangle(0, 0, 0, 0);
            }
        }

        int h = 0;

        // An empty fragment gives a zero-height band at its start, which the painter draws as a
        // single line.
        if (mark.getLength() == 0) {
            h = 0;
        } else {
            // Height runs from the top of the first line to the bottom of the last; e.g. start.y
            // 32, end.y 64 and end.height 16 give 48, three 16-pixel lines.
            h = end.y - start.y + end.height;
        }

        // The band always starts at x 0 and spans the text component's width, whatever columns the
        // fragment covers.
        return new Rectangle(0, start.y + addY, getTextComponent().getWidth(), h);
    }

    /**
     * Recomputed on each call from the current mark and layout rather than read from cached
     * bounds.
     */
    public Rectangle getOverlayRectangle() {
        return calculateMarkBounds(getMark());
    }

    /**
     * Asks the selector for its fragment with a null document and offset 0, so this mark does not
     * follow the caret.
     */
    public void update() {
        setMarkedFragment(getMarkAreaSelector().getFragmentToMark(null, 0));
    }

    @Override
    public void install(JTextComponent component) {
        super.install(component);

        // The text component must be the view of a JScrollPane: its parent is the viewport and its
        // grandparent the scroll pane.
        JScrollPane lastScrollPane = (JScrollPane) (component.getParent()
                                                             .getParent());
        javax.swing.JViewport viewport = lastScrollPane.getViewport();
        scrollBarChangeHandler = new ScrollBarChangeHandler((CompareMarkPainter) getMarkPainter());
        viewport.addChangeListener(scrollBarChangeHandler);
    }

    /**
     * Reads the same fragment that update marks, querying the selector once for the start and once
     * for the length; throws BadLocationException if that range is not in the document.
     */
    public String getMarkText() throws BadLocationException {
        return getTextComponent().getText(getMarkAreaSelector()
                                              .getFragmentToMark(null, 0)
                                              .getStartOffset(),
            getMarkAreaSelector().getFragmentToMark(null, 0).getLength());
    }

    @Override
    public void uninstall(JTextComponent component) {
        // The overlay and the viewport listener are removed while the component is still in its
        // scroll pane, then the base class clears the mark and its own listeners.
        if (getMarkPainter() instanceof CompareMarkPainter) {
            ((CompareMarkPainter) getMarkPainter()).uninstall();
        }
        ((JScrollPane) component.getParent().getParent()).getViewport().removeChangeListener(scrollBarChangeHandler);

        super.uninstall(component);
    }

    /**
     * Runs on every viewport change, such as a scroll, to repaint the scroll bars and an outer
     * container so the band is redrawn where the text now is.
     */
    private final class ScrollBarChangeHandler implements ChangeListener {
        private CompareMarkPainter compareMarkPainter;

        public ScrollBarChangeHandler(CompareMarkPainter compareMarkPainter) {
            this.compareMarkPainter = compareMarkPainter;
        }

        public void stateChanged(ChangeEvent e) {
            javax.swing.JViewport viewport = (javax.swing.JViewport) e.getSource();

            // Child 2 of the scroll pane is taken as the vertical scroll bar and child 1 as the
            // horizontal one; each is made opaque and repainted.
            JScrollBar vScrollBar = (JScrollBar) (viewport.getParent()
                                                          .getComponent(2));
            vScrollBar.setOpaque(true);
            vScrollBar.repaint();

            JScrollBar hScrollBar = (JScrollBar) (viewport.getParent()
                                                          .getComponent(1));
            hScrollBar.setOpaque(true);
            hScrollBar.repaint();

            // Repaints the container six parent levels above the viewport; the band's position
            // depends on the text component's y, which scrolling has just changed.
            viewport.getParent().getParent().getParent().getParent()
                    .getParent().getParent().repaint();
        }
    }
}
