/*
 * Tracks a fragment of a JTextComponent's document, chosen by a MarkAreaSelector from the caret
 * position, and keeps a lightweight child component sized to it so the MarkPainter can draw the
 * mark. install hooks document, caret, component, container and line-height listeners; most
 * restart a short timer so bursts of edits or caret moves lead to one recalculation, while
 * document replacement and resizing recalculate at once. Each recalculation stores the fragment
 * and its view bounds, repaints the old and new areas, notifies change listeners when the fragment
 * changes and refreshes any gutter components. A marker serves one component at a time, from
 * install until the matching uninstall.
 */
package torn.editor.marker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import torn.editor.common.Fragment;
import torn.editor.common.PendingTasks;
import torn.editor.common.TextComponentDocumentHandler;
import torn.editor.features.LineHeights;
import torn.editor.features.LineHeightsChangeEvent;
import torn.editor.features.LineHeightsChangeListener;
import torn.gui.EventDispatchers;
import torn.util.CollectionUtils;
import torn.util.ListenerList;
import torn.util.Timeout;
import torn.util.WeakCollection;

/**
 *  Marks the fragment chosen by a MarkAreaSelector and paints it with a MarkPainter.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class Marker {
    private static final int DEFAULT_DELAY = 50;
    private JTextComponent textComponent;
    private MarkAreaSelector markAreaSelector;
    private MarkPainter markPainter;
    // Current fragment and its bounds in text component coordinates; markBounds is null when there
    // is no mark or it cannot be mapped to the view.
    private Fragment mark;
    private Rectangle markBounds;
    private LineHeights lineHeights;
    // Restarted by edits, caret moves and line height changes; update stops it, so a pending run
    // is dropped once the mark has been recalculated directly.
    private final Timeout lazyUpdater = new Timeout(DEFAULT_DELAY,
            new Runnable() {
                public void run() {
                    update();
                }
            });
    // Insert, remove and attribute changes all defer to the timer; documentChanged recalculates
    // immediately.
    private final TextComponentDocumentHandler documentHandler = new TextComponentDocumentHandler() {
            public void insertUpdate(DocumentEvent event) {
                lazyUpdater.start();
            }

            public void removeUpdate(DocumentEvent event) {
                lazyUpdater.start();
            }

            public void changedUpdate(DocumentEvent event) {
                lazyUpdater.start();
            }

            public void documentChanged() {
                update();
            }
        };
    private final ComponentHandler componentHandler = new ComponentHandler();
    // Only height changes of existing lines restart the timer; line insert and remove events are
    // ignored here.
    LineHeightsChangeListener lineHeightsChangeHandler = new LineHeightsChangeListener() {
            public void linesChanged(LineHeightsChangeEvent event) {
                lazyUpdater.start();
            }

            public void linesInserted(LineHeightsChangeEvent event) {
            }

            public void linesRemoved(LineHeightsChangeEvent event) {
            }
        };
    protected ListenerList listenerList = new ListenerList();
    // Added as a child of the text component and kept at markBounds so the MarkPainter draws into
    // exactly the mark's area.
    private final Component painter = new Painter();
    private static final Color DEFAULT_GUTTER_MARKER_COLOR = new Color(128, 0, 0);
    // Created on the first createGutterComponent call; until then the gutter loops below do
    // nothing.
    private WeakCollection gutterComponents = null;

    public Marker(MarkAreaSelector markAreaSelector) {
        this(markAreaSelector, new DefaultMarkPainter());
    }

    // A null painter is accepted; the Painter component then draws nothing.
    public Marker(MarkAreaSelector markAreaSelector, MarkPainter markPainter) {
        if (markAreaSelector == null) {
            throw new IllegalArgumentException(
                "markAreaSelector cannot be null");
        }

        this.markAreaSelector = markAreaSelector;
        this.markPainter = markPainter;
    }

    public void install(JTextComponent component) {
        if (component == null)
            throw new IllegalArgumentException("Null component to install to");

        // Installing twice, even to the same component, is rejected; uninstall must come first.
        if (this.textComponent != null)
            throw new IllegalArgumentException("Already installed to : " +
                this.textComponent);

        // Must be set before the update call at the end, which reads it to compute the initial
        // mark.
        this.textComponent = component;
        this.lineHeights = LineHeights.getLineHeightsForComponent(component);

        documentHandler.install(component);
        componentHandler.install(component); // listens for various events, make sure not to stop them until uninstall 

        lineHeights.addLineHeightsChangeListener(lineHeightsChangeHandler);

        update();
    }

    public void uninstall(JTextComponent component) {
        if (component == null)
            throw new IllegalArgumentException(
                "Null component to uninstall from");

        if (component != this.textComponent)
            throw new IllegalArgumentException(
                "Bad component to uninstall from");

        // Clearing the mark first, while textComponent is still set, repaints the old mark area
        // and hides the painter before it is removed.
        setMarkedFragment(null);
        documentHandler.uninstall(component);
        componentHandler.uninstall(component);
        lineHeights.removeLineHeightsChangeListener(lineHeightsChangeHandler);
        // With both fields cleared the marker can be installed again.
        lineHeights = null;
        this.textComponent = null;
    }

    // Makes every gutter component recompute its bar from the current mark and caret.
    public void activateMarkers() {
        updateAndRepaintGutterComponents();
    }

    public JTextComponent getTextComponent() {
        return this.textComponent;
    }

    // Unions the view rectangles of the fragment line by line: on one line from start to end,
    // otherwise the first line from start to its last character, the last line from its start to
    // end, and each line in between whole. Returns null when a position cannot be mapped or the
    // result has zero height.
    protected Rectangle calculateMarkBounds(Fragment mark) {
        int start = mark.getStartOffset();
        int end = mark.getEndOffset();
        Element root = textComponent.getDocument().getDefaultRootElement();
        int startLine = root.getElementIndex(start);
        int endLine = root.getElementIndex(end);
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        try {
            Rectangle rect = null;

            if (startLine == endLine)
                rect = union(rect, textComponent.modelToView(start),
                        textComponent.modelToView(end));
            else {
                rect = union(rect, textComponent.modelToView(start),
                        textComponent.modelToView(root.getElement(startLine)
                                                      .getEndOffset() - 1));
                rect = union(rect,
                        textComponent.modelToView(root.getElement(endLine)
                                                      .getStartOffset()),
                        textComponent.modelToView(end));

                // Runs only when at least one line lies strictly between startLine and endLine.
                for (int lineIndex = startLine + 1; lineIndex <= endLine - 1;
                        ++lineIndex) {
                    Element line = root.getElement(lineIndex);
                    rect = union(rect,
                            textComponent.modelToView(line.getStartOffset()),
                            textComponent.modelToView(line.getEndOffset()));
                }
            }

            if ((rect == null) || (rect.height == 0))
                return null;
            else
                return rect;
        } catch (BadLocationException e) {
            return null;
        }
    }

    // Grows result in place to cover a and b and returns it, or makes a new rectangle when result
    // is null; e.g. a (0,10,5,15) and b (20,10,0,15) give (0,10,20,15). A null a or b returns null
    // whatever result held.
    private static Rectangle union(Rectangle result, Rectangle a, Rectangle b) {
        if ((a == null) || (b == null))
            return null;
        else {
            int ax1 = a.x;
            int ay1 = a.y;
            int ax2 = ax1 + a.width;
            int ay2 = ay1 + a.height;
            int bx1 = b.x;
            int by1 = b.y;
            int bx2 = bx1 + b.width;
            int by2 = by1 + b.height;
            int x1 = Math.min(ax1, bx1);
            int y1 = Math.min(ay1, by1);
            int x2 = Math.max(ax2, bx2);
            int y2 = Math.max(ay2, by2);

            if (result == null)
                result = new Rectangle(x1, y1, x2 - x1, y2 - y1);
            else {
                x1 = Math.min(result.x, x1);
                y1 = Math.min(result.y, y1);
                x2 = Math.max(result.x + result.width, x2);
                y2 = Math.max(result.y + result.height, y2);
                result.setBounds(x1, y1, x2 - x1, y2 - y1);
            }

            return result;
        }
    }

    // Returns null when there is no component, document or selector, or the caret position is
    // negative; otherwise the selector decides.
    private Fragment calculateMark() {
        if (textComponent == null)
            return null;

        Document doc = textComponent.getDocument();

        if ((doc == null) || (markAreaSelector == null))
            return null;

        int caretPos = textComponent.getCaretPosition();

        if (caretPos < 0)
            return null;

        return markAreaSelector.getFragmentToMark(doc, caretPos);
    }

    // Stopping the timer first cancels a pending lazy run that would only repeat this work.
    private void update() {
        lazyUpdater.stop();
        setMarkedFragment(calculateMark());
    }

    // Bounds are recomputed even for an unchanged fragment, since layout can move it; repainting
    // happens only if the bounds differ, listeners fire only if the fragment differs, and gutters
    // are refreshed every time.
    protected void setMarkedFragment(Fragment mark) {
        Fragment oldMark = this.mark;
        this.mark = mark;

        Rectangle oldMarkBounds = markBounds;
        markBounds = (this.mark == null) ? null : calculateMarkBounds(this.mark);

        if (!eq(markBounds, oldMarkBounds)) {
            if (textComponent != null) {
                // repaint old mark bounds

                if (oldMarkBounds != null)
                    textComponent.repaint(oldMarkBounds);

                // metti painter a nuovi bounds
                if (markBounds != null) {
                    // The painter is moved to the new bounds before they are repainted, so the
                    // repaint draws the mark in place.
                    painter.setBounds(markBounds);
                    textComponent.repaint(markBounds);
                } else {
                    // Zero bounds hide the painter while keeping it a child of the text component.
                    painter.setBounds(0, 0, 0, 0);
                }
            }
        }

        if (!eq(oldMark, mark))
            fireStateChanged();

        updateAndRepaintGutterComponents();
    }

    // Null-safe equality that relies on the equals of Fragment and Rectangle.
    private static boolean eq(Object a, Object b) {
        return (a == null) ? (b == null) : (a.equals(b));
    }

    public MarkPainter getMarkPainter() {
        return markPainter;
    }

    // Repaints the current mark area, one pixel larger each way, so the new painter is used; the
    // mark itself is not recomputed.
    public void setMarkPainter(MarkPainter markPainter) {
        this.markPainter = markPainter;

        if ((textComponent != null) && (markBounds != null))
            textComponent.repaint(markBounds.x, markBounds.y,
                markBounds.width + 1, markBounds.height + 1);
    }

    public MarkAreaSelector getMarkAreaSelector() {
        return markAreaSelector;
    }

    // The new selector takes effect at once through an immediate update.
    public void setMarkAreaSelector(MarkAreaSelector markAreaSelector) {
        if (markAreaSelector == null) {
            throw new IllegalArgumentException(
                "markAreaSelector cannot be null");
        }

        this.markAreaSelector = markAreaSelector;
        update();
    }

    public int getDelayMillis() {
        return lazyUpdater.getMilliseconds();
    }

    public void setDelayMillis(int delayMillis) {
        lazyUpdater.setMilliseconds(delayMillis);
    }

    public void addChangeListener(ChangeListener changeListener) {
        listenerList.add(changeListener);
    }

    public void removeChangeListener(ChangeListener changeListener) {
        listenerList.remove(changeListener);
    }

    public Fragment getMark() {
        return mark;
    }

    // No event object is made when nobody listens.
    protected void fireStateChanged() {
        if (!listenerList.isEmpty()) {
            listenerList.dispatchEvent(EventDispatchers.changeEventDispatcher,
                new ChangeEvent(this));
        }
    }

    // Repaints only gutters showing a bar; their drawing depends on screen positions, which change
    // when an ancestor moves.
    private void maybeRepaintGutterComponents() {
        if (gutterComponents != null) {
            for (Iterator iterator = gutterComponents.iterator();
                    iterator.hasNext();) {
                GutterComponent gc = (GutterComponent) iterator.next();
                gc.maybeRepaint();
            }
        }
    }

    // Recomputes each gutter's bar and repaints only those whose ends moved.
    private void updateAndRepaintGutterComponents() {
        if (gutterComponents != null) {
            for (Iterator iterator = gutterComponents.iterator();
                    iterator.hasNext();) {
                GutterComponent gc = (GutterComponent) iterator.next();
                gc.updateAndRepaint();
            }
        }
    }

    // Each call makes a new gutter; all of them are fed from this marker's mark and caret.
    public JComponent createGutterComponent() {
        GutterComponent gutterComponent = new GutterComponent();

        if (gutterComponents == null)
            gutterComponents = new WeakCollection(new ArrayList());

        gutterComponents.add(gutterComponent);

        return gutterComponent;
    }

    // Strip 6 pixels wide that draws a vertical bar from the line of the mark's start to the
    // caret's line.
    final class GutterComponent extends JComponent {
        /**
         * Y middles, in text component coordinates, of the upper and lower of those two lines;
         * equal values mean nothing is drawn.
         */
        private int upper;
        private int lower;

        GutterComponent() {
            setMinimumSize(new Dimension(6, 0));
            setPreferredSize(new Dimension(6, 0));
            setMaximumSize(new Dimension(6, Integer.MAX_VALUE));
            setForeground(DEFAULT_GUTTER_MARKER_COLOR);
            setOpaque(false);
        }

        void maybeRepaint() {
            if (upper != lower)
                repaint();
        }

        private void updateAndRepaint() {
            int prevUpper = upper;
            int prevLower = lower;
            update();

            if ((prevLower != lower) || (prevUpper != upper)) {
                repaint();
            }
        }

        private void update() {
            Fragment mark = getMark();

            if (mark == null) {
                upper = 0;
                lower = 0;
            } else {
                int offs = textComponent.getCaretPosition();
                Element root = textComponent.getDocument()
                                            .getDefaultRootElement();
                int markLine = root.getElementIndex(mark.getStartOffset());
                int caretLine = root.getElementIndex(offs);

                // Caret on the mark's first line, so no bar is drawn.
                if (markLine == caretLine) {
                    upper = 0;
                    lower = 0;
                } else {
                    try {
                        int minLine = Math.min(markLine, caretLine);
                        int maxLine = Math.max(markLine, caretLine);
                        Rectangle top = textComponent.modelToView(root.getElement(minLine)
                                                                      .getStartOffset());
                        Rectangle bottom = textComponent.modelToView(root.getElement(maxLine)
                                                                         .getStartOffset());
                        upper = top.y + (top.height / 2);
                        lower = bottom.y + (bottom.height / 2);
                    } catch (BadLocationException e) {
                        upper = 0;
                        lower = 0;
                    }
                }
            }
        }

        public void paintComponent(Graphics g) {
            final int w = 2;

            if (upper == lower)
                return;

            // Converts text component y to this component's y through their screen positions, so
            // the gutter can sit anywhere beside the text.
            int shiftY = textComponent.getLocationOnScreen().y -
                getLocationOnScreen().y;
            g.setColor(getForeground());
            // A 2-pixel bar from one pixel above upper to one pixel below lower, plus 2 by 2 ticks
            // to its right at each end.
            g.fillRect(1, shiftY + upper - 1, w, lower - upper + w);

            g.fillRect(3, shiftY + upper - 1, 2, 2);
            g.fillRect(3, shiftY + lower - 1, 2, 2);
        }
    }

    // Component that paints the mark inside the text component
    final class Painter extends Component {
        final Rectangle rect = new Rectangle();

        public void paint(Graphics g) {
            if ((markPainter == null) || (markBounds == null))
                return;

            // The painter sits at markBounds, so the mark is drawn in local coordinates starting
            // at 0,0.
            rect.setBounds(0, 0, getWidth(), getHeight());
            markPainter.paintMark(g, rect);

            // For painters that must not cover text, the text component's UI is painted again on a
            // Graphics shifted back by the painter's position, so the text lands on top of the
            // mark.
            if (!markPainter.shouldBePaintingOverText()) {
                Graphics textGraphics = g.create(-getX(), -getY(), getX() + rect.width,
                        getY() + rect.height);
                textComponent.getUI().paint(textGraphics, textComponent);
                textGraphics.dispose();
            }
        }

        public void update(Graphics g) {
            paint(g);
        }

        public void validate() {
        }

        public void invalidate() {
        }

        public boolean isOpaque() {
            return false;
        }

        public boolean isFocusTraversable() {
            return false;
        }
    }

    // One object handles caret, resize, child-list and ancestor events for the installed
    // component, and as a Runnable puts the painter back if it was removed.
    final class ComponentHandler implements Runnable, ComponentListener,
        ContainerListener, AncestorListener, CaretListener {
        /**
         * Caret moves go through the timer rather than recalculating at each step.
         */
        public void caretUpdate(CaretEvent event) {
            lazyUpdater.start();
        }

        // Called when the JTextComponent is resized.
        public void componentResized(ComponentEvent event) {
            // Recalculated at once, since resizing can change where the text is laid out.
            update();
        }

        public void componentHidden(ComponentEvent e) {
        }

        public void componentMoved(ComponentEvent e) {
        }

        public void componentShown(ComponentEvent e) {
        }

        /**
         * Child changes schedule run through PendingTasks, which puts the painter back if it is no
         * longer among the children.
         */
        public void componentRemoved(ContainerEvent e) {
            PendingTasks.invokeLater(this);
        }

        public void componentAdded(ContainerEvent e) {
            PendingTasks.invokeLater(this);
        }

        public void ancestorAdded(AncestorEvent event) {
        }

        public void ancestorRemoved(AncestorEvent event) {
        }

        public void ancestorMoved(AncestorEvent event) {
            maybeRepaintGutterComponents();
        }

        /**
         * Re-adds the painter only while installed and only if absent, so repeated events never
         * add it twice.
         */
        public void run() {
            if ((textComponent != null) &&
                    !CollectionUtils.contains(textComponent.getComponents(),
                        painter)) {
                installPainter(textComponent);
            }
        }

        void install(JTextComponent component) {
            // The painter is added before the container listener, so its own addition raises no
            // event here.
            installPainter(component);
            component.addCaretListener(this);
            component.addComponentListener(this);
            component.addContainerListener(this);
            component.addAncestorListener(this);
        }

        void uninstall(JTextComponent component) {
            // Listeners are removed before the painter, so its removal cannot schedule run and add
            // it back while textComponent is still set.
            component.removeCaretListener(this);
            component.removeComponentListener(this);
            component.removeContainerListener(this);
            component.removeAncestorListener(this);
            uninstallPainter(component);
        }

        // install painter component to the JTextComponent
        void installPainter(JTextComponent component) {
            // Added with the current bounds so a mark computed earlier shows at once.
            component.add(painter);

            if (markBounds != null) {
                painter.setBounds(markBounds);
                component.repaint(markBounds);
            } else {
                painter.setBounds(0, 0, 0, 0);
            }
        }

        void uninstallPainter(JTextComponent component) {
            component.remove(painter);
        }
    }
}
