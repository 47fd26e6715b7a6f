package torn.editor.syntax;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.text.BreakIterator;
import java.util.ArrayList;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import torn.editor.common.SegmentCache;
import torn.util.IntList;

/**
 * Paragraph view that soft-wraps its text at word boundaries to fit the view width, caching the
 * word breaks and the resulting lines until the text or width changes.
 */
public class TokenizedParagraphWrappedView extends BasicTokenizedParagraphView {
	/**
	 * Marker for a per-line y or height not computed yet; real values are never negative.
	 */
	private static final int UNKNOWN = -1;
	
	/**
	 * Shared rectangle reused for the bounds of each painted token.
	 */
	private final static Rectangle rect = new Rectangle();
	
	/** Word breaks in the document's text. */
	private int cached_wordBreaks[] = null;
	/** Array of Lines we had the last time we were formatted. */
	private Line cached_lines[] = null;
	
	public TokenizedParagraphWrappedView(Element element) {
		super(element);
	}
	
	/**
	 * Renders this paragraph using the given graphics object in the given assigned shape.
	 * 
	 * @param g the graphics context.
	 * @param shape the assigned area, position and size, for this view.
	 */
	public void paint(Graphics g, Shape shape) {
		Rectangle bounds = shape instanceof Rectangle ? (Rectangle)shape : shape.getBounds();
		
		// Skip all work when the paragraph lies entirely outside the clip region.
		if( !g.hitClip(bounds.x, bounds.y, bounds.width, bounds.height) )
			return;
		
		Element elem = getElement();
		int start = elem.getStartOffset();
		int end		= elem.getEndOffset();
		
		Container container = getContainer();
		// Tabs are expanded relative to the paragraph's left edge, so this must be set before any
		// width is measured.
		tabBase = bounds.x;
		
		if( container instanceof JTextComponent ) {
			JTextComponent tc = (JTextComponent)container;
			Highlighter h = tc.getHighlighter();
			
			if( h instanceof LayeredHighlighter )
				((LayeredHighlighter)h).paintLayeredHighlights(g, start, end, bounds, tc, this);
			
			Caret caret = tc.getCaret();
			// With no caret the selection colour is used; with a caret it is used only while the
			// selection is visible.
			Color selFG = caret == null || caret.isSelectionVisible() ? tc.getSelectedTextColor() : null;
			
			if( selFG != null ) {
				int selStart = tc.getSelectionStart();
				int selEnd = tc.getSelectionEnd();
				
				if( selStart != selEnd ) {
					// Clamp the selection to this paragraph, e.g. selection 5..40 on paragraph
					// 10..30 gives 10..30.
					int pStart = selStart <= start ? start : Math.min(selStart, end);
					int pEnd = selEnd >= end ? end : Math.max(selEnd, start);
					
					// A selection that does not touch this paragraph clamps to an empty range and
					// falls through to plain painting.
					if( pStart != pEnd ) {
						if( pStart > start )
							paint(g, bounds, start, pStart, null);
						
						paint(g, bounds, pStart, pEnd, selFG);
						
						if( pEnd < end )
							paint(g, bounds, pEnd, end, null);
						
						// The three sub-ranges already cover the whole paragraph, so the full
						// plain paint below must be skipped.
						return;
					}
				}
			}
		}
		
		paint(g, bounds, start, end, null);
	}
	
	/**
	 * Paints part of a paragraph, at the specified offset range in the 
	 * document.
	 * 
	 * @param g Graphics to paint to
	 * @param bounds Bounds of paragraph (from top-left corner of first line to bottom-
	 * right of last line)
	 * @param p0 Paint start offset (should be within paragraph)
	 * @param p1 Paint end offset (should be within paragraph)
	 * @param selFG Text color to draw selected text
	 */
    private void paint(Graphics g, Rectangle bounds, int p0, int p1, Color selFG) {
		int elemStart = getStartOffset();
        
		Line[] lines = getLines();
		
		for (int i = 0; i < lines.length; i++) {
			Line line = lines[i];
			
			// Line bounds are paragraph-relative; add the element start and clip to the requested
			// range, skipping lines that do not overlap it.
			int lineStart = Math.max(elemStart + line.start, p0);
			int lineEnd = Math.min(elemStart + line.end, p1);
			
			if (lineEnd > lineStart)
				paintLine(g, bounds, line, lineStart, lineEnd, selFG);
		}
	}
	
	/**
	 * Paints part of a line.
	 * 
	 * @param g Graphics to paint to
	 * @param bounds Bounds of paragraph
	 * @param line Line to paint
	 * @param p0 Paint start offset within paragraph; must be within paragraph
	 * (i.e. >= startOffset and <= endOffset)
	 * @param p1 Paint end offset within paragraph; must be within paragraph
	 * (i.e. >= startOffset and <= endOffset)
	 * @param selFG Text color to draw selected text
	 */
    private void paintLine(Graphics g, Rectangle bounds, Line line, int p0, int p1, Color selFG)
	{
		TokenSet ts = displayData.getTokenSet();
		int elemStart = getStartOffset();
		
		// Token indices are looked up with paragraph-relative offsets, hence the subtraction.
		int tIndexStart = ts.getTokenIndexAtPosition(p0-elemStart);
		int tIndexEnd	= ts.getTokenIndexAtPosition(p1-elemStart);
		
		// Get X and Y of start of token ( = line)
		int tX = bounds.x;
		
		// When painting begins mid-line, advance x by the width of the unpainted head of the line.
		if(p0 > elemStart + line.start)			// if this is not the start of the line
			tX += displayData.getWidth( tX, elemStart + line.start, p0);
		
		int startOfToken = tX;
		
		int tY = bounds.y + line.getY();
		// Paint each token
		Segment text = SegmentCache.getSegment();
		
		try {
			int fragPStart = elemStart + ts.getTokenStartOffset(tIndexStart);
			
			TokenDisplayData[] tokenData = displayData.getTokenDisplayData();
			
			// First painted offset, remembered so underlines and overlays cover only what was
			// painted here.
			int paintedFrom = fragPStart;
			
			if(paintedFrom < p0)
				paintedFrom = p0;
			
			for( int t=tIndexStart; t<=tIndexEnd; t++) {
				TokenDisplayData tt = tokenData[t];
				int p_start = fragPStart;
				int fragPEnd = elemStart + ts.getTokenEndOffset(t);
				int tw;
				boolean partial = false;
				
				// A token cut by either end of the range is measured as a fragment rather than as
				// a whole token.
				if( p_start < p0 ) {
					p_start = p0;
					partial = true;
				}
				
				if( fragPEnd > p1 ) {
					fragPEnd = p1;
					partial = true;
				}
				
				PackageUtils.getText(getDocument(), p_start, fragPEnd, text);
				tt.applyTextConversion(displayData, text);
				
				if(partial)
					tw = tt.getFragmentWidth_initializedText( displayData, tX, p_start, fragPEnd, text);
				else
					tw = tt.getWidth_initializedText( displayData, tX, p_start, fragPEnd, text);
				
				// Zero-width fragments are neither painted nor allowed to move x.
				if( tw > 0 ) {
					int h = line.getHeight();
					
					if( g.hitClip(tX, tY, tw, h) ) {
					    // The static rectangle is shared across all instances, so painting here
					    // must stay on one thread.
					    rect.setBounds(tX, tY, tw, h);
						paintToken(g, rect, p_start, fragPEnd, tt, text, selFG);
					}
					
					tX += tw;
				}
				
				// The next token starts where this one ended, even if it was clipped.
				fragPStart = fragPEnd;
			}
			
			// fragPStart now holds the end of the last painted fragment
			paintUnderlines(g, startOfToken, tY + line.getHeight(), paintedFrom, fragPStart);
			paintCompareOverlays(g, startOfToken, tY, line.getHeight(), paintedFrom, fragPStart);
		} finally {
			// The segment comes from a shared cache and must be returned even when painting
			// throws.
			SegmentCache.releaseSegment(text);
		}
	}
	
	/**
	 * Paints translucent overlays over the compare fragments when the
	 * container is a compare text component.
	 * @param g
	 * @param x0
	 * @param y0
	 * @param h0
	 * @param p0
	 * @param p1
	 */
	private void paintCompareOverlays(Graphics g, int x0, int y0, int h0, int p0, int p1) {
        boolean inCompareMode = false;
        
        Container container = getContainer();
        
        if( container instanceof JTextComponent ) {
        	JTextComponent tc = (JTextComponent)container;
        	
        	// Overlays are drawn only when the component carries this client property, whatever
        	// its value.
        	inCompareMode = tc.getClientProperty("IS_COMPARE_TEXT_COMPONENT") != null;
        }
        
        if(!inCompareMode) return;
        
        InspectionSet inspectionSet = (InspectionSet)this.getElement().getAttributes().getAttribute("COMPARE_TOKENS");
        
        if(inspectionSet != null) {
            Graphics2D g2 = null;
            int x = 0;
            int y = 0;
            int w = 0;
            
            // Lock the set so its fragments cannot change while being drawn.
            synchronized(inspectionSet) {
            	for (TypedFragment tm:inspectionSet.getFragments(p0,p1)) {
            		// A fragment starting before the painted range is drawn from the left edge,
            		// measured from p0; one going on past p1, as past a soft wrap, ends at p1.
            		if (p0> tm.getStartOffset()) {
            			x = x0; y = y0;
            			w = displayData.getWidth(x, p0, Math.min(tm.getEndOffset(), p1));
            		} else if (p1 < tm.getStartOffset()) {
            			x = x0+p1; y = y0;
            			w = displayData.getWidth(x, tm.getStartOffset(), tm.getEndOffset());
            		} else {
            			x = x0+ displayData.getWidth(x0, p0, tm.getStartOffset());
            			y = y0;
            			w = displayData.getWidth(x, tm.getStartOffset(), Math.min(tm.getEndOffset(), p1));
            		}
            		// Only red, yellow and green fragments get an overlay
            		if (tm.getType() == InspectionSet.RED) {
            		    g.setColor(new Color(255, 0, 128));
                    } else if (tm.getType() == InspectionSet.YELLOW) {
                        g.setColor(new Color(255, 200, 0));
                    } else if (tm.getType() == InspectionSet.GREEN) {
                        g.setColor(new Color(0, 255, 128));
                    }
            		else {
            		    continue;
            		}
            		
            		int h = h0;
            		g2 = (Graphics2D)g;
            		// Fill at 30% opacity so the text stays readable, then restore full opacity
            		// for later painting.
            		g2.setComposite( 
            				AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.30f) );
            		g2.fillRect(x, y, w, h);
            		g2.setComposite( 
            				AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f) );
            	}
            }
        }
	}
	
	/**
	 * Draws wavy underlines below the fragments found by the semantic analyzer.
	 * 
	 * @param g
	 * @param x0
	 * @param y0
	 * @param p0
	 * @param p1
	 */
	private void paintUnderlines(Graphics g, int x0, int y0, int p0, int p1) {
	    // Underlines come from the fragment set stored under this element attribute; none are
	    // drawn if it is absent.
	    InspectionSet inspectionSet = (InspectionSet)this.getElement().getAttributes().getAttribute(SyntaxDocument.SemanticAttribute);
	    
	    if(inspectionSet != null) {
	        int x = 0;
            int y = 0;
            int w = 0;
            
            synchronized(inspectionSet) {
                for (TypedFragment tm : inspectionSet.getFragments(p0,p1)) {
                	if (p0> tm.getStartOffset()) {
            			x = x0; y = y0;
            			w = displayData.getWidth(x, p0, Math.min(tm.getEndOffset(), p1));
            		} else if (p1 < tm.getStartOffset()) {
            			x = x0+p1; y = y0;
            			w = displayData.getWidth(x, tm.getStartOffset(), tm.getEndOffset());
            		} else {
            			x = x0+ displayData.getWidth(x0, p0, tm.getStartOffset());
            			y = y0;
            			w = displayData.getWidth(x, tm.getStartOffset(), Math.min(tm.getEndOffset(), p1));
            		}
            		if (tm.getType() == InspectionSet.RED) {
            		    g.setColor(new Color(255, 0, 128));
                    } else if (tm.getType() == InspectionSet.YELLOW) {
                        g.setColor(new Color(255, 200, 0));
                    } else if (tm.getType() == InspectionSet.GREEN) {
                        g.setColor(new Color(0, 255, 128));
                    } else if (tm.getType() == InspectionSet.PURPLE) {
                        g.setColor(new Color(128, 0, 255));
                    } else if (tm.getType() == InspectionSet.GRAY) {
                        g.setColor(Color.GRAY);
                    }
            		
            		// Zigzag step in pixels: each 2-pixel segment alternates between 3 and 1 pixel
            		// above the baseline, e.g. x 0..2 runs from y-3 to y-1.
            		int step = 2;
            		for (int i = 0; i < w; i+=step) {
            			g.drawLine(x+i, y+(i%(2*step) == 0 ? -3 : -1), x+i+step, y+(i%(2*step) == 0 ? -1 : -3));
            		}
                }
            }
	    }
	}
	
	/**
	 * Returns the position that is closest to the given
	 * view location in the model.
	 * The returned bias is always forward.
	 * 
	 * @param x X coordinate in 2D space
	 * @param y Y coordinate in 2D space
	 * @param a bounds of paragraph
	 * @param biasRet an array to contain returned position's bias
	 * @return document offset for point
	 */
	public int viewToModel(float x, float y, Shape a, Position.Bias[] biasRet) {
		Rectangle bounds = a instanceof Rectangle ? (Rectangle)a : a.getBounds();
		tabBase = bounds.x;
		
		// Always report forward bias
		biasRet[0] = Position.Bias.Forward;
		Line[] lines = getLines();
		
		for (int i = 0; i < lines.length; i++)
		{
			Line line = lines[i];
			
			// Pick the first line whose bottom is below the point; points under the last line map
			// to the paragraph end.
			if( line.getY() + line.getHeight() > y - bounds.y ) {
				// Adding the line's x maps the wrapped position back into unwrapped paragraph
				// coordinates for the offset lookup.
				int ret = displayData.getOffset(bounds.x, line.x+((int)x));
				
				// The end offset is past the paragraph's final character, so step back one to stay
				// inside.
				if( ret == getEndOffset() )
					ret--;

				return ret;
			}
		}
		
		return getEndOffset() - 1;
	}
	
	/**
	 * Gives the <b>graphical</b> view (in offset view coordinates = position relative
	 * to paragraph) of the given <b>model</b> position. The bias is ignored.
	 * 
	 * @param offs model position
	 * @param a paint area
	 * @param b bias to choice
	 * @return view (offsets-wise) for given model position
	 * @throws BadLocationException if parameter <code>offs</code> is not within
	 * the range of this view
	 */
	public Shape modelToView(int offs, Shape a, Position.Bias b) throws BadLocationException {
		Rectangle bounds = a instanceof Rectangle ? (Rectangle)a : a.getBounds();
		tabBase = bounds.x;
		
		int elemStart = getStartOffset();
		Line[] lines = getLines();
		
		// The paragraph start and end are handled first so that they never fall through to the
		// range check below.
		if( offs == elemStart )
		{
			Line line = lines[0];
			
			return new Rectangle(bounds.x, bounds.y, 0, line.getHeight());
		}
		
		int end = getEndOffset();
		
		if( offs == end )
		{
			Line line = lines[lines.length-1];
			
			int width = displayData.getWidth(bounds.x, elemStart+line.start, offs);
			return new Rectangle(bounds.x+width, bounds.y+line.getY(), 0, line.getHeight());
		}
		
		if( offs < elemStart || offs > end )
			throw new BadLocationException("modelToView - can't convert", offs);
		
		for (int i = 0; i < lines.length; i++) {
			Line line = lines[i];
			
			// The first line whose end reaches offs contains it; an offset on a wrap point goes to
			// the earlier line.
			if( (elemStart+line.end) >= offs ) {
				int width = displayData.getWidth(bounds.x, elemStart+line.start, offs);
				return new Rectangle(bounds.x+width, bounds.y+line.getY(), 0, line.getHeight());
			}
		}
		
		throw new BadLocationException("modelToView - can't convert", offs);
	}
	
	protected int calculateHeight() {
		int height = 0;
		Line[] lines = getLines();
		
		for (int i = 0; i < lines.length; i++) {
			Line line = lines[i];
			height += line.getHeight();
		}
		
		return height;
	}
	
	public void insertUpdate(DocumentEvent changes, Shape a, ViewFactory f) {
		// Text edits invalidate both word breaks and lines; an attribute change below keeps the
		// word breaks.
		cached_wordBreaks = null;
		cached_lines = null;
		
		super.insertUpdate(changes, a, f);
	}
	
	public void removeUpdate(DocumentEvent changes, Shape a, ViewFactory f) {
		cached_wordBreaks = null;
		cached_lines = null;
		
		super.removeUpdate(changes, a, f);
	}
	
	public void changedUpdate(DocumentEvent changes, Shape a, ViewFactory f) {
		cached_lines = null;
		
		super.changedUpdate(changes, a, f);
	}
	
	/** Word breaks wanted. */
	private static final IntList __wordBreaks = new IntList();
	/**
	 * Word BreakIterator used for getWordBreaks().
	 * Guarded by __wordBreaks.
	 */
	private static final BreakIterator __boundary = BreakIterator.getWordInstance();
	/** Lines we want. */
	private static final ArrayList __lines = new ArrayList();
	
	private int[] getWordBreaks() {
		if( cached_wordBreaks == null ) {
			Segment text = SegmentCache.getSegment();
			
			try {
				PackageUtils.getText(getDocument(), getStartOffset(), getEndOffset(), text);
				// The trailing newline is excluded so it never becomes its own word break.
				if( text.array[text.offset+text.count-1] == '\n' )
					text.count--;
				
				if( text.count == 0 )
					cached_wordBreaks = new int[0];
				else {
					synchronized(__wordBreaks) {
						__boundary.setText(text);
						__wordBreaks.clear();
						__boundary.first();
						
						for( int newPos=__boundary.next(); newPos != BreakIterator.DONE; newPos=__boundary.next() )
							__wordBreaks.add(newPos - text.offset);
						
						cached_wordBreaks = __wordBreaks.toArray();
					}
				}
			} finally {
				SegmentCache.releaseSegment(text);
			}
		}
		
		return cached_wordBreaks;
	}
	
	private Line[] getLines() {
		if( cached_lines == null ) {
			int width = getWidth();
			
			// Text that fits the width unwrapped becomes a single line covering the whole
			// paragraph.
			if( displayData.getWidth() <= width )
				cached_lines = new Line[] { new Line(0, getEndOffset() - getStartOffset(), 0) };
			else {
				synchronized(__lines) {
					__lines.clear();
					int elemStart = getStartOffset();
					int[] wordBreaks = getWordBreaks();
					int thisLineStart = 0;
					int lineBreak = 0;
					int lineWidth = 0;
					int lineX = 0;
					
					for( int i = 0; i<wordBreaks.length; i ++ ) {
						int oldLineBreak = lineBreak;
						lineBreak = wordBreaks[i];
						int breakWidth = displayData.getWidth(lineX + lineWidth, elemStart + oldLineBreak, elemStart + lineBreak);
						
						// Words are added while they fit, and a line's first word always is;
						// otherwise the line closes at the previous break and the word starts
						// the next line.
						if( lineWidth + breakWidth <= width || lineWidth == 0 )
							lineWidth += breakWidth;
						else {
							int tmp = thisLineStart;
							thisLineStart = oldLineBreak;
							__lines.add( new Line(tmp, thisLineStart, lineX) );
							// lineX accumulates the unwrapped widths of completed lines, so each
							// line keeps its offset in the unwrapped paragraph.
							lineX += lineWidth;
							lineWidth = breakWidth;
						}
					}
					
					// Flush the last partial line; a final line of zero width is dropped.
					if( lineWidth > 0 )
						__lines.add( new Line(thisLineStart, lineBreak, lineX) );
					
					cached_lines = (Line[])__lines.toArray(new Line[__lines.size()]);
				}
			}
		}
		
		return cached_lines;
	}
	
	/**
	 * Width of the widest single word, the narrowest width that avoids breaking within a word.
	 */
	private int getMinimumWidth() {
		int minWidth=0;
		int elemStart = getStartOffset();
		int[] wordBreaks = getWordBreaks();
		
		for( int i=0, wordBreak=elemStart, i_x=0; i<wordBreaks.length; i++) {
			int oldWordBreak = wordBreak;
			wordBreak = elemStart + wordBreaks[i];
			int breakWidth = displayData.getWidth(i_x, oldWordBreak, wordBreak);
			minWidth = Math.max(minWidth, breakWidth);
			i_x+=breakWidth;
		}
		
		return minWidth;
	}
	
	/**
	 * Check the size of the paragraph.
	 * 
	 * @param width the width
	 * @param height the height
	 */
	public void setSize(float width, float height) {
		// A new width invalidates the wrapped lines
		if( ((int)width) != getWidth() ) {
			cached_lines = null;
			preferenceChanged(null, true, true);
		}
		
		super.setSize(width, height);
	}
	
	public float getMaximumSpan(int axis) {
		switch( axis ) {
			case View.X_AXIS:
				return displayData.getWidth();
			case View.Y_AXIS:
				return getLinesHeight();
			default:
				throw new IllegalArgumentException("Invalid axis: " + axis);
		}
	}
	
	public float getPreferredSpan(int axis) {
		switch( axis ) {
			case View.X_AXIS:
				int width = getWidth();
				
				// An unbounded width is reported as 100 so layout does not get Integer.MAX_VALUE.
				return width == Integer.MAX_VALUE ? 100 : width;
			case View.Y_AXIS:
				return getLinesHeight();
			default:
				throw new IllegalArgumentException("Invalid axis: " + axis);
		}
	}
	
	public float getMinimumSpan(int axis) {
		switch( axis ) {
			case View.X_AXIS:
				return getMinimumWidth();
			case View.Y_AXIS:
				return getLinesHeight();
			default:
				throw new IllegalArgumentException("Invalid axis: " + axis);
		}
	}
	
	private int getLinesHeight() {
		Line[] lines = getLines();
		
		// A single unwrapped line uses the paragraph height directly.
		if( lines.length == 1 )
			return displayData.getHeight();
		
		int height = 0;
		
		for( int i=0; i<lines.length; i++ )
			height += lines[i].getHeight();
		
		return height;
	}
	
	/**
	 * One of the wrapped lines in this Paragraph.
	 *
	 * @see torn.editor.syntax.TokenizedParagraphWrappedView#getLines()
	 */
	private final class Line {
		/** Start and end indices of this line (as positions within the
		 * paragraph -- if you need model position then add getStartOffset()). */
		public final int start, end;
		/**
		 * Horizontal offset of this line within the unwrapped paragraph.
		 */
		private final int x;
		
		private int cached_y = UNKNOWN, cached_height = UNKNOWN;
		
		/**
		 * Construct a line with the given start, end and horizontal offset.
		 */
		public Line(int start, int end, int x) {
			this.start = start;
			this.end = end;
			this.x = x;
		}
		
		/**
		 * Y-coordinate for top of this line (with respect to the top of the
		 * TokenizedParagraphWrappedView).
		 * <p>
		 * The first line has y == 0.
		 */
		public int getY() {
			// Computed once by summing the heights of the earlier lines; valid only while this
			// line belongs to the cached line array.
			if( cached_y == UNKNOWN ) {
				int y = 0;
				Line[] lines = getLines();
				
				for( int i = 0; i < lines.length; i ++ ) {
					Line line = lines[i];
					
					if( line == this ) break;
					
					y += line.getHeight();
				}
				
				cached_y = y;
			}
			
			return cached_y;
		}
		
		/** Height of this line. */
		public int getHeight() {
			if( cached_height == UNKNOWN ) {
				cached_height = displayData.getHeight(getStartOffset() + start, getStartOffset() + end);
			}
				
			return cached_height;
		}
	}
	
	/**
	 * Do we need to change this View's pixel-size preference
	 * 
	 * @param axis one of {@link View#X_AXIS} or {@link View#Y_AXIS}
	 * @return true if anything relevant has changed here (for example the
	 * height or number of lines)
	 */
	protected boolean preferenceMightChange(int axis) {
		if( axis == View.Y_AXIS ) {
			int currentHeight = getHeight();
			// A zero height always asks for a new layout, so a view never stays collapsed.
			return currentHeight == 0 || currentHeight != getLinesHeight();
		} else
			return true;
	}
}
