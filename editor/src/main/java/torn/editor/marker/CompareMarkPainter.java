/*
 * Draws a compare band through a transparent overlay panel in a JLayeredPane's modal layer instead
 * of inside the text component, so paintMark does nothing. The band's bounds come from the linked
 * CompareLineMarker, and every vertical value is shifted by the text component's y within its
 * parent so it follows scrolling. setCompareLineMarker must run before any point getter or paint;
 * the CompareLineMarker constructor does this.
 */
package torn.editor.marker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CompareMarkPainter implements MarkPainter {
    private JPanel overlayPanel;
    private JLayeredPane parent;
    private CompareLineMarker compareLineMarker = null;

    public CompareMarkPainter(JLayeredPane parent) {
        // The overlay covers the layered pane at its size at construction; the modal layer keeps
        // it above components on the default layer.
        overlayPanel = new LayerPanel();
        this.parent = parent;
        parent.add(overlayPanel, JLayeredPane.MODAL_LAYER);

        overlayPanel.setBounds(0, 0, parent.getWidth(), parent.getHeight());
    }

    public void paintMark(Graphics graphics, Rectangle markBounds) {
    }

    /**
     * Vertical middle of the band in scrolled coordinates; e.g. band y 300, height 40 and text
     * component y -200 give 300 + 20 - 200 = 120.
     */
    public float getHookPoint() {
        return getBorderRectangle().y + (getBorderRectangle().height / 2f) -
        getVerticalPositionScrollOffset();
    }

    public float getTopPoint() {
        return getBorderRectangle().y - getVerticalPositionScrollOffset();
    }

    public float getBottomPoint() {
        return getBorderRectangle().y + getBorderRectangle().height -
        getVerticalPositionScrollOffset();
    }

    private Rectangle getBorderRectangle() {
        return compareLineMarker.getOverlayRectangle();
    }

    public void setCompareLineMarker(CompareLineMarker compareLineMarker) {
        this.compareLineMarker = compareLineMarker;
    }

    public CompareLineMarker getCompareLineMarker() {
        return compareLineMarker;
    }

    /**
     * Negated so that subtracting it adds the text component's y, which turns negative as the view
     * scrolls down.
     */
    private int getVerticalPositionScrollOffset() {
        return -compareLineMarker.getTextComponent().getY();
    }

    /**
     * Returning true keeps the base Painter from repainting the text over this marker.
     */
    public boolean shouldBePaintingOverText() {
        return true;
    }

    private final class LayerPanel extends JPanel {
        public LayerPanel() {
            super();
            setOpaque(false);
        }

        public void paint(Graphics g) {
            super.paint(g);

            int x = 0;
            // Width starts as the whole panel and x at its left edge; visible vertical scroll bars
            // are cut out below.
            int w = this.getWidth();
            Component[] comps = this.getParent().getComponents();

            // Each sibling JPanel with at least two children is taken to hold a JScrollPane at
            // index 1; with several such panels, every visible bar is subtracted.
            for (Component comp : comps) {
                if (comp instanceof JPanel) {
                    if (((JPanel) comp).getComponentCount() >= 2) {
                        JScrollPane scroll = (JScrollPane) (((JPanel) comp).getComponent(1));

                        if (scroll.getVerticalScrollBar().isVisible()) {
                            int barW = scroll.getVerticalScrollBar().getWidth();

                            // A left-to-right bar sits on the right, so only the width shrinks; a
                            // right-to-left bar sits on the left, so the band also starts after
                            // it.
                            if (scroll.getComponentOrientation().isLeftToRight()) {
                                w -= barW;
                            } else {
                                x += barW;
                                w -= barW;
                            }
                        }
                    }
                }
            }

            // A nearly transparent black fill (alpha 16 of 255) shades the band without hiding the
            // text, then gray lines mark its top and bottom edges.
            g.setColor(new Color(0, 0, 0, 16));
            g.fillRect(x,
                getBorderRectangle().y - getVerticalPositionScrollOffset(), w,
                getBorderRectangle().height);

            g.setColor(new Color(96, 96, 96));
            g.drawLine(x,
                getBorderRectangle().y - getVerticalPositionScrollOffset(),
                x + w,
                getBorderRectangle().y - getVerticalPositionScrollOffset());
            g.drawLine(x,
                getBorderRectangle().y - getVerticalPositionScrollOffset() +
                getBorderRectangle().height, x + w,
                getBorderRectangle().y - getVerticalPositionScrollOffset() +
                getBorderRectangle().height);
        }
    }

    public JPanel getOverlayPanel() {
        return overlayPanel;
    }

    /**
     * Removes the overlay and repaints the layered pane so the band disappears at once.
     */
    public void uninstall() {
        parent.remove(overlayPanel);
        parent.repaint();
    }
}
