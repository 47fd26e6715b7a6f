package torn.editor.syntax;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.Segment;

import torn.editor.common.SegmentCache;

/***********************************************************************************************************************************
 * This class represents a view of one {@link javax.swing.text.Element} paragraph line that is in a {@link javax.swing.text.Document}.
 * This class does not implement the word-wrapping.
 **********************************************************************************************************************************/
public class TokenizedParagraphLineView extends BasicTokenizedParagraphView
{
    /**
     * One rectangle is shared by every instance to avoid allocating during paint, which relies on
     * painting on a single thread.
     */
    private static final Rectangle rect = new Rectangle();


    /*******************************************************************************************************************************
     * Creates a new paragraphView object.
     *
     * @param element Element
     ******************************************************************************************************************************/
    public TokenizedParagraphLineView(Element element)
    {
        super(element);
    }

    /*******************************************************************************************************************************
     * Return the preferred span based on the axis- for the horizontal axis, this returns the width of this line.
     *
     * @param axis one of the axis constants, Y_AXIS for vertical (line), and X_AXIS for horizontal (width of the line)
     * @return the span the view would like to be rendered into >= 0
     ******************************************************************************************************************************/
    public float getPreferredSpan(int axis)
    {
        // The preferred size comes from the cached display data, so it only changes after that
        // data is recomputed.
        switch (axis) {
            case X_AXIS:
                return displayData.getWidth();
            case Y_AXIS:
                return displayData.getHeight();
            default:
                throw new IllegalArgumentException("Invalid axis: " + axis);
        }
    }

    /*******************************************************************************************************************************
     * Renders using the given rendering surface and area on that surface.
     *
     * @param g     the rendering surface to use
     * @param shape the allocated region to render into
     ******************************************************************************************************************************/
    public void paint(Graphics g, Shape shape)
    {
        // A non-rectangular allocation is reduced to its bounds, because all painting here works
        // on rectangles.
        Rectangle alloc = (shape instanceof Rectangle) ? (Rectangle) shape : shape.getBounds();
        // Nothing is painted when the line lies wholly outside the clip.
        if (!g.hitClip(alloc.x, alloc.y, alloc.width, alloc.height)) {
            return;
        }

        Element e = getElement();
        int p0 = e.getStartOffset();
        int p1 = e.getEndOffset();
        Container container = getContainer();
        // Tab stops are measured from the left edge of the allocation, so it must be set before
        // any width is computed.
        tabBase = alloc.x;

        if (container instanceof JTextComponent) {
            JTextComponent tc = (JTextComponent) container;

            Highlighter h = tc.getHighlighter();
            // Only layered highlighters paint here, beneath the text; other highlighters paint on
            // their own.
            if (h instanceof LayeredHighlighter) {
                ((LayeredHighlighter) h).paintLayeredHighlights(g, p0, p1, shape, tc, this);
            }

            Caret caret = tc.getCaret();
            Color selFG = null;

            // With a caret whose selection is hidden, selFG stays null and the whole line is
            // painted normally; with no caret the selected color is still looked up.
            if (caret == null || caret.isSelectionVisible()) {
                selFG = tc.getSelectedTextColor();
            }

            if (selFG != null) {
                int selStart = tc.getSelectionStart();
                int selEnd = tc.getSelectionEnd();
                if (selStart != selEnd) {
                    int paintStart, paintEnd;
                    // The selection is clipped to this line: for a line 10..20 and a selection
                    // 15..30, the painted selection is 15..20.
                    if (selStart <= p0) paintStart = p0;
                    else paintStart = Math.min(selStart, p1);
                    if (selEnd >= p1) paintEnd = p1;
                    else paintEnd = Math.max(selEnd, p0);
                    // An empty clipped range means the selection does not touch this line, so the
                    // line falls through to a plain paint.
                    if (paintStart != paintEnd) {
                        if (paintStart > p0)
                            paint(g, alloc, p0, paintStart, null);
                        paint(g, alloc, paintStart, paintEnd, selFG);
                        if (paintEnd < p1)
                            paint(g, alloc, paintEnd, p1, null);
                        // The three parts already cover the whole line, so the plain paint below
                        // must not also run.
                        return;
                    }
                }
            }
        }

        // no selection
        paint(g, alloc, p0, p1, null);
    }

    /*******************************************************************************************************************************
     * Paints the tokens of the given range in the given color and then paints compare overlays and underlines.
     *
     * @param g        Graphics
     * @param alloc    the rectangle where the text is painted
     * @param from     the start model offset with respect to the start of the document
     * @param to       the end model offset with respect to the start of the document
     * @param selColor the color of the selected text - if this parameter is null then the default text color is used (or the color
     *                 corresponding to the given token is used)
     ******************************************************************************************************************************/
    private void paint(Graphics g, Rectangle alloc, int from, int to, Color selColor)
    {
        TokenSet tokenSet = displayData.getTokenSet();
        int offset = getStartOffset();
        int tokenIndex = tokenSet.getTokenIndexAtPosition(from - offset);
        int lastTokenIndex = tokenSet.getTokenIndexAtPosition(to - offset);

        int x = alloc.x;
        // For a range that starts mid-line, such as the selected part, x begins at the width of
        // the text from the line start to from.
        if (from > offset) {
            x += displayData.getWidth(x, offset, from);
        }

        int initialX = x;

        Segment segment = SegmentCache.getSegment();

        try {
            // The loop starts by copying this value as the first token's start, so it must be the
            // absolute start offset of the token holding from.
            int tkEndOffset = offset + tokenSet.getTokenStartOffset(tokenIndex);
            int startTkStartOffset = tkEndOffset;

            // Underlines start at the requested range start even when the first token begins
            // earlier in the line.
            if (startTkStartOffset < from) {
                startTkStartOffset = from;
            }

            TokenDisplayData[] tokenData = displayData.getTokenDisplayData();

            // The last token is inclusive because to may fall inside it; for to at the line end,
            // the clipping below limits it to to.
            for (int i = tokenIndex; i <= lastTokenIndex; i++) {
                TokenDisplayData data = tokenData[i];
                // each token starts where the previous one ended
                int tkStartOffset = tkEndOffset;
                tkEndOffset = offset + tokenSet.getTokenEndOffset(i);

                boolean partial = false;
                if (tkStartOffset < from) {
                    tkStartOffset = from;
                    partial = true;
                }

                if (tkEndOffset > to) {
                    tkEndOffset = to;
                    partial = true;
                }

                assert tkEndOffset >= tkStartOffset;
                // The document text is read from the shared segment buffer, and the token's
                // display data may rewrite it, so the width is measured on the converted text
                // rather than the raw document text.
                PackageUtils.getText(getDocument(), tkStartOffset, tkEndOffset, segment);
                data.applyTextConversion(displayData, segment);
                // A token clipped by the range on either side is measured as a fragment starting
                // at the clipped offset; a whole token can use the full-token width, which may
                // differ in cost or caching.
                int w = partial ? data.getFragmentWidth_initializedText(displayData,
                        x,
                        tkStartOffset,
                        tkEndOffset,
                        segment) : data.getWidth_initializedText(displayData,
                        x,
                        tkStartOffset,
                        tkEndOffset,
                        segment);

                // Zero-width tokens, for example an empty range at the line end, are skipped so
                // they neither paint nor advance x.
                if (w <= 0) {
                    continue;
                }

                // Tokens outside the clip are still measured and x still advances, because later
                // tokens need the right start position even when earlier ones are off screen.
                if (g.hitClip(x, alloc.y, w, alloc.height)) {
                    // The shared static rectangle is reused for every token, so paintToken must
                    // not keep a reference to it, and painting must stay on one thread.
                    rect.setBounds(x, alloc.y, w, alloc.height);
                    paintToken(g, rect, tkStartOffset, tkEndOffset, data, segment, selColor);
                }

                x += w;
            }

            // After the loop tkEndOffset is the clipped end of the last token visited, so overlays
            // and underlines cover exactly the painted range, measured from its start at initialX.
            paintCompareOverlays(g, initialX, alloc.y, alloc.height, startTkStartOffset, tkEndOffset);
            if (tkEndOffset != -1) {
                paintUnderlines(g, initialX, alloc.y + alloc.height, startTkStartOffset, tkEndOffset);
            }
        }
        finally {
            SegmentCache.releaseSegment(segment);
        }
    }

    /*******************************************************************************************************************************
     * Paints translucent overlays for the compare fragments of the given range; only done in compare text components.
     ******************************************************************************************************************************/
    private void paintCompareOverlays(Graphics g, int initialX, int y, int height, int startOffset, int endOffset)
    {
        Object isCompareView = null;
        Container container = getContainer();
        if (container instanceof JTextComponent) {
            JTextComponent tc = (JTextComponent) container;
            isCompareView = tc.getClientProperty("IS_COMPARE_TEXT_COMPONENT");
        }

        if (isCompareView == null) {
            return;
        }

        InspectionSet compareMap = (InspectionSet) getElement().getAttributes().getAttribute("COMPARE_TOKENS");
        int x;
        int width;

        if (compareMap != null) {
            // Fragments are read under the set's lock so that another thread updating the set
            // cannot change it during the loop.
            synchronized (compareMap) {
                for (TypedFragment tf : compareMap.getFragments(startOffset, endOffset)) {
                    // A fragment that began before the range is drawn from the range start, and
                    // one that goes on past the range only to the range end.
                    if (startOffset > tf.getStartOffset()) {
                        x = initialX;
                        width = displayData.getWidth(x, startOffset, Math.min(tf.getEndOffset(), endOffset));
                    }
                    else if (endOffset < tf.getStartOffset()) {
                        x = (initialX + endOffset);
                        width = displayData.getWidth(x, tf.getStartOffset(), tf.getEndOffset());
                    }
                    else {
                        x = (initialX + displayData.getWidth(initialX, startOffset, tf.getStartOffset()));
                        width = displayData.getWidth(x, tf.getStartOffset(), Math.min(tf.getEndOffset(), endOffset));
                    }

                    // Fragments of an unlisted type get no overlay.
                    if (tf.getType() == InspectionSet.RED) {
                        g.setColor(new Color(255, 0, 128));
                    }
                    else if (tf.getType() == InspectionSet.YELLOW) {
                        g.setColor(new Color(255, 200, 0));
                    }
                    else if (tf.getType() == InspectionSet.GREEN) {
                        g.setColor(new Color(0, 255, 128));
                    }
                    else {
                        continue;
                    }

                    Graphics2D g2 = (Graphics2D) g;
                    // The overlay is drawn at 30% opacity so the text beneath stays visible, and
                    // the composite is then reset to opaque for the painting that follows.
                    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .3f));
                    g2.fillRect(x, y, width, height);
                    g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
                }
            }
        }
    }

    /*******************************************************************************************************************************
     * Paints zig-zag underlines for the analyzer fragments of the given range.
     ******************************************************************************************************************************/
    private void paintUnderlines(Graphics g, int initialX, int y, int startOffset, int endOffset)
    {
        int x;
        int max;
        InspectionSet inspMap = (InspectionSet) getElement().getAttributes().getAttribute(SyntaxDocument.SemanticAttribute);
        if (inspMap != null) {
            synchronized (inspMap) {
                for (TypedFragment tf : inspMap.getFragments(startOffset, endOffset)) {
                    if (startOffset > tf.getStartOffset()) {
                        x = initialX;
                        max = displayData.getWidth(x, startOffset, Math.min(tf.getEndOffset(), endOffset));
                    }
                    else if (endOffset < tf.getStartOffset()) {
                        x = (initialX + endOffset);
                        max = displayData.getWidth(x, tf.getStartOffset(), tf.getEndOffset());
                    }
                    else {
                        x = (initialX + displayData.getWidth(initialX, startOffset, tf.getStartOffset()));
                        max = displayData.getWidth(x, tf.getStartOffset(), Math.min(tf.getEndOffset(), endOffset));
                    }

                    // Fragments of an unlisted type keep whatever color the graphics object
                    // already has.
                    if (tf.getType() == InspectionSet.RED) {
                        g.setColor(new Color(255, 0, 128));
                    }
                    else if (tf.getType() == InspectionSet.YELLOW) {
                        g.setColor(new Color(255, 200, 0));
                    }
                    else if (tf.getType() == InspectionSet.GREEN) {
                        g.setColor(new Color(0, 255, 128));
                    }
                    else if (tf.getType() == InspectionSet.PURPLE) {
                        g.setColor(new Color(128, 0, 255));
                    }
                    else if (tf.getType() == InspectionSet.GRAY) {
                        g.setColor(Color.GRAY);
                    }

                    // Each 2-pixel step swaps between 3 and 1 pixel above the baseline, making a
                    // zig-zag with a 4-pixel period; for a width of 9 there are 5 segments.
                    for (int i = 0; i < max; i += 2) {
                        g.drawLine(x + i,
                                y + (i % 4 == 0 ? -3 : -1),
                                x + i + 2,
                                y + (i % 4 == 0 ? -1 : -3));
                    }
                }
            }
        }
    }

    /*******************************************************************************************************************************
     * Provides a mapping from the view coordinate space to the logical coordinate space of the Document.
     *
     * @param x     the X coordinate >= 0
     * @param y     the Y coordinate >= 0
     * @param alloc the allocated region to render into
     * @param bias  receives the bias of the returned position
     * @return the location within the model that best represents the given point in the view >= 0
     ******************************************************************************************************************************/
    public int viewToModel(float x, float y, Shape alloc, Position.Bias[] bias)
    {
        Rectangle r = (alloc instanceof Rectangle) ? (Rectangle) alloc : alloc.getBounds();
        int endOffset;

        tabBase = r.x;
        bias[0] = Position.Bias.Forward;
        // The x coordinate is mapped to an offset relative to the left edge of the line, with tabs
        // measured from that edge.
        endOffset = displayData.getOffset(r.x, (int) x);

        // The line end offset is past the line's last character, so a click beyond the text maps
        // to the last character instead.
        if (endOffset == getEndOffset()) {
            endOffset--;
        }

        return endOffset;
    }

    /*******************************************************************************************************************************
     * Provides a mapping from the document model coordinate space to the coordinate space of the view mapped to it.
     *
     * @param pos   the position to convert >= 0
     * @param a     the allocated region to render into
     * @param b     the bias toward the previous character or the next character represented by the offset, in case the position is a
     *              boundary of two views; <code>b</code> will have one of these values:
     *              <ul>
     *              <li> <code>Position.Bias.Forward</code>
     *              <li> <code>Position.Bias.Backward</code>
     *              </ul>
     * @return the bounding box of the given position
     * @exception BadLocationException  if the given position does not represent a valid location in the associated document
     * @see javax.swing.text.View#viewToModel
     ******************************************************************************************************************************/
    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException
    {
        Rectangle r = (a instanceof Rectangle) ? (Rectangle) a : a.getBounds();
        tabBase = r.x;
        int pStart = getStartOffset();

        // The line start maps to the left edge, with no width to measure.
        if (pos == pStart) {
            // determine range at the beginning
            return new Rectangle(r.x, r.y, 0, r.height);
        }

        int pEnd = getEndOffset();
        // The line end maps to the right edge of the allocation rather than the measured text
        // width.
        if (pos == pEnd) {
            return new Rectangle(r.x + r.width, r.y, 0, r.height);
        }

        // Positions inside the line are placed at the measured width of the text before them;
        // positions outside the line are rejected.
        if (pos >= pStart && pos <= pEnd) {
            int x = displayData.getWidth(r.x, pStart, pos);
            return new Rectangle(r.x + x, r.y, 0, r.height);
        }

        throw new BadLocationException("modelToView - can't convert", pos);
    }

    /*******************************************************************************************************************************
     * If the preferences of the underlying element might change as a result of the updates then this method should return true.
     * This implementation delegates to the display data.
     *
     * @param offset the document offset of the first deleted position or of the first inserted position
     * @return true if the element can have different preferences after the updates or false otherwise
     ******************************************************************************************************************************/
    protected boolean preferenceMightChange(int offset)
    {
        return displayData.preferenceMightChange(offset);
    }
}
