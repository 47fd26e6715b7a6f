package torn.editor.syntax;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.event.DocumentEvent;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.TabExpander;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Base of the views that paint one tokenized paragraph, each token in its own style.
 */
public abstract class BasicTokenizedParagraphView extends View implements TabExpander {
    /**
     * Owned by this view and built with it; holds the cached token styles and sizes that painting
     * and measuring read.
     */
    final ParagraphDisplayData displayData;

    /**
     * The x from which tab stops are counted, set to the left edge of the view when painting or
     * mapping.
     */
    int tabBase;

    private int width = Integer.MAX_VALUE;
    private int height;

    public BasicTokenizedParagraphView(Element element) {
        super(element);
        // Created after super(element), because the ParagraphDisplayData constructor reads the
        // element and its document back from this view.
        displayData = new ParagraphDisplayData(this);
    }

    /**
     * Tab size in spaces: the paragraph's TabSize attribute, else the document's tab size.
     */
    protected int getTabSize() {
        Object size = getElement().getAttributes().getAttribute(SyntaxDocument.TabSizeAttribute);
        if (size == null) {
            size = getDocument().getProperty(PlainDocument.tabSizeAttribute);
        }
        // Anything other than an Integer, including no value at either level, gives 8.
        return size instanceof Integer ? ((Integer) size).intValue() : 8;
    }

    protected int getTabBase() {
        return tabBase;
    }

    /**
     * Tab stops lie every tab size, in widths of a space, from the tab base.
     */
    public float nextTabStop(float x, int tabOffset) {
        Font font = TokenDisplayData.resolveFont(displayData, SimpleAttributeSet.EMPTY);
        // Tab width in pixels, from the default font: a tab size of 4 with 7-pixel spaces gives
        // 28.
        int tabSize = getTabSize() * displayData.styleContext.getFontMetrics(font).charWidth(' ');
        // A zero tab size or a zero-width space would make the division below fail, so x is
        // returned unchanged.
        if (tabSize == 0) {
            return x;
        }
        int tb = getTabBase();
        // Always strictly past x: with base 10 and width 28, x = 38 and x = 40 both give 10 + 2*28
        // = 66.
        return (float) (tb + (((int) x - tb) / tabSize + 1) * tabSize);
    }

    public void setSize(float width, float height) {
        // Fractional sizes are truncated toward zero.
        this.width = (int) width;
        this.height = (int) height;
    }

    /**
     * The width last given to setSize, Integer.MAX_VALUE before the first one.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Lines start at the left edge. A box of paragraphs wider than a line would otherwise centre
     * it, as the View default alignment is 0.5.
     */
    public float getAlignment(int axis) {
        return axis == X_AXIS ? 0 : super.getAlignment(axis);
    }

    protected int calculateHeight() {
        return displayData.getHeight();
    }

    /**
     * Draws the token's text, already in the segment, with its baseline on the bottom of the
     * rectangle less the font's descent.
     */
    protected void paintToken(Graphics g, Rectangle r, int p0, int p1, TokenDisplayData data, Segment text, Color selColor) {
        Font font = data.getFont(displayData);
        FontMetrics metrics = g.getFontMetrics(font);
        // A selection color overrides the token's foreground. Without either, the container's
        // foreground is used, and black when there is no container.
        Color color = selColor;
        if (color == null) {
            color = (Color) data.getTokenAttributes().getAttribute(StyleConstants.Foreground);
        }
        if (color == null) {
            Container c = getContainer();
            color = c != null ? c.getForeground() : Color.black;
        }
        g.setFont(font);
        g.setColor(color);
        // p0 is passed as the start offset so the tab expander is told where the text lies in the
        // document.
        Utilities.drawTabbedText(text, r.x, r.y + r.height - metrics.getDescent(), g, this, p0);
    }

    public void insertUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        update(e, a);
    }

    public void removeUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        update(e, a);
    }

    public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        update(e, a);
    }

    private void update(DocumentEvent e, Shape a) {
        displayData.updateCachedDataAfterUpdate(e);
        // Must follow updateCachedDataAfterUpdate, which saves the old width and height that
        // preferenceMightChange compares against.
        boolean widthChanged = preferenceMightChange(X_AXIS);
        boolean heightChanged = preferenceMightChange(Y_AXIS);
        if (widthChanged || heightChanged) {
            // A null child reports that this view's own preference changed.
            preferenceChanged(null, widthChanged, heightChanged);
        }
        Container c = getContainer();
        if (c != null && a != null) {
            // A new height moves the lines below, so they are repainted too.
            Rectangle r = a.getBounds();
            if (heightChanged) {
                c.repaint(0, r.y, c.getWidth(), c.getHeight() - r.y);
            } else {
                c.repaint(r.x, r.y, r.width, r.height);
            }
        }
    }

    /**
     * Tells whether the preferred span along the axis may differ after the cached data was
     * invalidated.
     */
    protected abstract boolean preferenceMightChange(int axis);
}
