/*
 * Caches per-paragraph token display data and uses it to measure width and height and to map an x
 * coordinate back to a document offset for a BasicTokenizedParagraphView. Token boundaries come
 * from the TokenSet stored in the paragraph element's TokenSetAttribute, and each token gets a
 * TokenDisplayData whose attributes are the tokenizer's named style looked up in the document's
 * StyleContext. getTokenSet and getTokenDisplayData build these caches lazily; getWidth, getHeight
 * and getOffset then walk the tokens left to right, carrying the running x so tabs expand at the
 * right place. updateCachedDataAfterUpdate should be called on each document event: it drops
 * cached sizes, re-resolves tokens and keeps the old sizes so preferenceMightChange can report
 * whether layout has to be redone.
 */
package torn.editor.syntax;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.util.Arrays;

import javax.swing.event.DocumentEvent;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.TabExpander;
import javax.swing.text.Utilities;
import javax.swing.text.View;

import sun.font.FontUtilities;

import torn.editor.common.SegmentCache;

/**
 * Painting and measuring data of a paragraph. Instances of the class have a couple of tasks:
 * <p/>
 * 1) they manage cached data (specifically the 'display data' of tokens), obtained during a layout process (word-wrapping) in
 * order to reuse those data later during a drawing process;
 * <p/>
 * 2) they provide measuring functions, based on the given data (tokens, their display data, styles, etc.).
 */
final class ParagraphDisplayData {
    /**
     * Sentinel shared by the four size caches; a real width or height is never negative, so -1
     * marks "not computed".
     */
    private static final int UNKNOWN = -1;

    /**
     * Owner of the object.
     */
    final BasicTokenizedParagraphView view;

    /**
     * Cached value of <code>view.getElement()</code>.
     */
    final Element element;

    /**
     * Cached style context of the element's document.
     */
    final StyleContext styleContext;

    /**
     * Cached value of <code>element.getAttributes()</code>.
     */
    final AttributeSet paragraphAttributes;

    /**
     * Cached/resolved token data.
     */
    private TokenSet cached_tokenSet;

    /**
     * Cached/resolved token data.
     */
    private TokenDisplayData[] cached_tokenData;

    /**
     * Cached value of the total width before invalidation. -1 means invalid or unknown.
     */
    private int widthBeforeInvalidate = UNKNOWN;

    /**
     * Cached value of the total width. -1 means invalid or unknown.
     */
    private int cached_totalWidth = UNKNOWN;

    /**
     * Cached value before invalidation. -1 means invalid or unknown.
     */
    private int heightBeforeInvalidate = UNKNOWN;

    /**
     * Cached value of the total height. -1 means invalid or unknown.
     */
    private int cached_height = UNKNOWN;

    /**
     * Guards the five cachedParagraphAttribute_ fields below; getParagraphAttribute fills them and
     * sets it, and only a content CHANGE event clears it.
     */
    private boolean cachedParagraphAttributeValid;
    private Object cachedParagraphAttribute_TextConversion;
    private Object cachedParagraphAttribute_Bold;
    private Object cachedParagraphAttribute_Italic;
    private Object cachedParagraphAttribute_FontSize;
    private Object cachedParagraphAttribute_FontFamily;

    /**
     * The document must be a SyntaxDocument, otherwise the cast throws ClassCastException during
     * construction.
     */
    public ParagraphDisplayData(BasicTokenizedParagraphView view) {
        this.view = view;
        this.element = view.getElement();
        this.paragraphAttributes = element.getAttributes();
        this.styleContext = ((SyntaxDocument) element.getDocument()).getStyleContext();
    }

    /**
     * Update the object data after document changing.
     */
    public void updateCachedDataAfterUpdate(DocumentEvent event) {
        // Old width and height are saved before being reset so preferenceMightChange can later
        // compare against them.
        widthBeforeInvalidate = cached_totalWidth;
        cached_totalWidth = UNKNOWN;

        heightBeforeInvalidate = cached_height;
        cached_height = UNKNOWN;

        // Only CHANGE events that are not TokenSetUpdateEvents count as content changes; inserts,
        // removes and token-set updates leave the cached paragraph attributes valid.
        boolean documentContentChanged = event.getType() == DocumentEvent.EventType.CHANGE &&
                !(event instanceof SyntaxDocument.TokenSetUpdateEvent);
        if (documentContentChanged)
            cachedParagraphAttributeValid = false;

        // With no token set cached there is nothing to refresh; the next getter resolves it
        // lazily.
        if (cached_tokenSet != null) {
            if (cached_tokenData != null) {
                final TokenSet oldTokenSet = cached_tokenSet;
                // Throws IllegalStateException if the element no longer carries a
                // TokenSetAttribute.
                final TokenSet newTokenSet = resolveTokenSet();
                cached_tokenSet = newTokenSet;
                final int oldCount = oldTokenSet.getTokenCount();
                final int newCount = newTokenSet.getTokenCount();
                // Same token count: if content changed or token layout differs, every entry gets
                // freshly resolved attributes; otherwise attributes stay and only measured sizes
                // are cleared.
                if (oldCount == newCount) {
                    if (documentContentChanged ||
                            !PackageUtils.isTokenLayoutIdentical(oldTokenSet, newTokenSet, newCount))
                        invalidateTokenData(newTokenSet);
                    else
                        invalidateCachedSizeValues();
                } else {
                    // Different count: the array is resized, reusing existing entries for the
                    // common prefix.
                    invalidateAndExpandCachedTokenData(newTokenSet, oldCount, newCount);
                }
            } else {
                // A token set without display data is simply dropped, so both are rebuilt together
                // on next access.
                this.cached_tokenSet = null;
            }
        }
    }

    /**
     * Keeps each token's attributes and clears only its measured size data.
     */
    private void invalidateCachedSizeValues() {
        assert cached_tokenData != null;
        for (int i = 0; i < cached_tokenData.length; i++)
            cached_tokenData[i].invalidateSizeData();
    }

    /**
     * One entry per token, index-aligned with the TokenSet; with no tokenizer every token gets the
     * empty attribute set.
     */
    private TokenDisplayData[] createTokenData(TokenSet tokenSet) {
        final TokenDisplayData[] tokenData = new TokenDisplayData[tokenSet.getTokenCount()];
        final Tokenizer tokenizer = getTokenizer();
        if (tokenizer == null) {
            for (int i = 0; i < tokenData.length; i++)
                tokenData[i] = new TokenDisplayData(SimpleAttributeSet.EMPTY);
        } else {
            for (int i = 0; i < tokenData.length; i++) {
                tokenData[i] = new TokenDisplayData(resolveTokenAttributes(tokenizer, tokenSet.getTokenType(i)));
            }
        }
        return tokenData;
    }

    /**
     * Assumes the cached array has exactly tokenSet's token count, which the caller checks before
     * choosing this path.
     */
    private void invalidateTokenData(TokenSet tokenSet) {
        assert cached_tokenData != null;
        final Tokenizer tokenizer = getTokenizer();
        if (tokenizer == null) {
            for (int i = 0; i < cached_tokenData.length; i++)
                cached_tokenData[i].changeTokenAttributes(SimpleAttributeSet.EMPTY);
        } else {
            for (int i = 0; i < cached_tokenData.length; i++) {
                cached_tokenData[i].changeTokenAttributes(resolveTokenAttributes(tokenizer, tokenSet.getTokenType(i)));
            }
        }
    }

    /**
     * Example: old 5, new 3 reuses entries 0..2 with new attributes and drops 3..4; old 3, new 5
     * reuses 0..2 and creates entries 3 and 4. Reused entries always get re-resolved attributes.
     */
    private void invalidateAndExpandCachedTokenData(TokenSet tokenSet, int oldCount, int newCount) {
        assert this.cached_tokenData != null;

        final Tokenizer tokenizer = getTokenizer();
        final TokenDisplayData[] oldTokenData = this.cached_tokenData;
        final TokenDisplayData[] newTokenData = new TokenDisplayData[newCount];
        final int min = Math.min(newCount, oldCount);
        System.arraycopy(oldTokenData, 0, newTokenData, 0, min);
        if (tokenizer == null) {
            for (int i = 0; i < min; i++)
                newTokenData[i].changeTokenAttributes(SimpleAttributeSet.EMPTY);
            for (int i = min; i < newCount; i++)
                newTokenData[i] = new TokenDisplayData(SimpleAttributeSet.EMPTY);
        } else {
            for (int i = 0; i < min; i++)
                newTokenData[i].changeTokenAttributes(resolveTokenAttributes(tokenizer, tokenSet.getTokenType(i)));
            for (int i = min; i < newCount; i++)
                newTokenData[i] = new TokenDisplayData(resolveTokenAttributes(tokenizer, tokenSet.getTokenType(i)));
        }
        this.cached_tokenData = newTokenData;
    }

    /**
     * Get the list of the display data for tokens of given paragraph.
     */
    public TokenDisplayData[] getTokenDisplayData() {
        // May trigger getTokenSet, so the token set and its display data are built from the same
        // TokenSet.
        if (cached_tokenData == null)
            cached_tokenData = createTokenData(getTokenSet());
        return cached_tokenData;
    }

    /**
     * Get the current <code>TokenSet</code> for the paragraph.
     */
    public TokenSet getTokenSet() {
        if (cached_tokenSet == null)
            cached_tokenSet = resolveTokenSet();
        return cached_tokenSet;
    }

    /**
     * Determine the model location represented by the given coordinates in the view.
     */
    public int getOffset(int x0, int x1) {
        // The segment is borrowed from SegmentCache and returned in the finally block on every
        // exit, including the rethrow below.
        final Segment s = SegmentCache.getSegment();
        try {
            final int startOffset = element.getStartOffset();
            int startOffset_i = startOffset;

            final TokenSet tokenSet = getTokenSet();
            final TokenDisplayData[] tokenData = getTokenDisplayData();
            for (int i = 0; i < tokenData.length; i++) {
                final TokenDisplayData data = tokenData[i];
                final int oldStartOffset = startOffset_i;
                // Token end offsets are relative to the paragraph start. Example: paragraph at 100
                // with token ends 4 and 9 gives token ranges [100,104) and [104,109).
                startOffset_i = startOffset + tokenSet.getTokenEndOffset(i);

                // x0 is advanced by each token's width, so a token is measured from its own left
                // edge; this matters for tab expansion.
                int width = data.getWidth_uninitializedText(this, x0, oldStartOffset, startOffset_i, s);
                // The first token whose right edge reaches x1 contains the hit; the exact offset
                // inside it is found by measuring its characters.
                if (x0 + width >= x1) {
                    Font f = data.getFont(this);
                    FontMetrics metrics = null;
                    // With a null font the metrics stay null and are passed on unchanged.
                    if (f != null)
                        metrics = styleContext.getFontMetrics(f);

                    // Loads the token's text into the segment and applies the token's text
                    // conversion before measuring character positions within it.
                    PackageUtils.getText(element.getDocument(), oldStartOffset, startOffset_i, s);
                    data.applyTextConversion(this, s);

                    // Notice stack trace below in case of issue 134.
                    try {
                        // The view serves as TabExpander; getTabbedTextOffset returns an index
                        // relative to the segment, so the token start is added back.
                        return oldStartOffset + Utilities.getTabbedTextOffset(s, metrics, x0, x1, view, oldStartOffset);
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        // On an ArrayIndexOutOfBoundsException the trace is printed and a
                        // RuntimeException is thrown whose message records the segment bounds,
                        // every char code, tab settings, metrics, coordinates and the whole
                        // document text.
                        System.err.println();
                        ex.printStackTrace();

                        final StringBuilder sb = new StringBuilder();
                        sb.append("Debug information for issue 134.");

                        sb.append("s.begin=").append(s.getBeginIndex()).append(';');
                        sb.append("s.end=").append(s.getEndIndex()).append(';');
                        sb.append("s.array=[");
                        for (char k : s.array)
                            sb.append((int)k).append(',');
                        sb.append("];\n");
                        sb.append("s.array.length=").append(s.array.length).append(';');

                        sb.append("e.tabsize=").append(view.getTabSize()).append(';');
                        sb.append("e.tabbase=").append(view.getTabBase()).append(';');
                        sb.append("metrics=").append(metrics).append(";\n");
                        sb.append("x0=").append(x0).append(';');
                        sb.append("x1=").append(x1).append(';');
                        sb.append("startOffset=").append(oldStartOffset).append(';');

                        sb.append("\n").append("Document:\n");
                        sb.append("Length:" + view.getDocument().getLength());
                        try {
                            sb.append("\nText:" + view.getDocument().getText(0, view.getDocument().getLength()));
                        } catch (BadLocationException e) {
                            e.printStackTrace();
                        }

                        throw new RuntimeException(sb.toString(), ex);
                    }
                }

                x0 += width;
            }

            // When x1 lies right of all tokens, the hit maps to the paragraph's end offset.
            return element.getEndOffset();
        }
        finally {
            SegmentCache.releaseSegment(s);
        }
    }

    /**
     * Builds and prints a diagnostic message of the same shape as getOffset's exception message,
     * from fixed sample values and a local TabExpander; it touches no instance state.
     */
    public static void main(String[] args) {
        Segment s = new Segment(new char[]{'$', '/'}, 42, 16);
        FontUIResource f = FontUtilities.getCompositeFontUIResource(new Font("Lucida Console", Font.BOLD | Font.ITALIC, 13));
        FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(f);
        int x0 = 226, x = 409;
        int startOffset = 7;

        class MyTabExpander implements TabExpander {
            @Override
            public float nextTabStop(float x, int tabOffset) {
                int tabSize = getTabSize();
                if (tabSize == 0) {
                    return x;
                }
                int tb = getTabBase();
                // Next tab stop after x, measured from the tab base. Example: base 2, size 32, x
                // 40 gives (40-2)/32 = 1, plus 1 is 2, times 32 is 64, plus 2 is 66.
                return (float) (tb + (((int) x - tb) / tabSize + 1) * tabSize);
            }

            protected int getTabSize() {
                return 32;
            }

            protected int getTabBase() {
                return 2;
            }
        }

        MyTabExpander e = new MyTabExpander();


        final StringBuilder sb = new StringBuilder();
        sb.append("Debug information for issue 134.");

        sb.append("s.begin=").append(s.getBeginIndex()).append(';');
        sb.append("s.end=").append(s.getEndIndex()).append(';');
        sb.append("s.array=").append(Arrays.toString(s.array)).append(';');
        sb.append("s.array.length=").append(s.array.length).append(';');

        sb.append("e.tabsize=").append(e.getTabSize()).append(';');
        sb.append("e.tabbase=").append(e.getTabBase()).append(';');
        sb.append("metrics=").append(metrics).append(';');
        sb.append("x0=").append(x0).append(';');
        sb.append("x=").append(x).append(';');
        sb.append("startOffset=").append(startOffset).append(';');

        System.out.println(sb.toString());
    }

    /**
     * Full-paragraph width is cached and measured starting at the view's tab base as the x origin.
     */
    public int getWidth() {
        if (cached_totalWidth == UNKNOWN)
            cached_totalWidth = calculateWidth(view.tabBase, element.getStartOffset(), element.getEndOffset());
        return cached_totalWidth;
    }

    /**
     * Only a request for the exact paragraph range uses the cache; any sub-range is recomputed on
     * each call.
     */
    public int getWidth(int x0, int startOffset, int endOffset) {
        if (startOffset == element.getStartOffset() && endOffset == element.getEndOffset())
            return getWidth();
        return calculateFragmentWidth(x0, startOffset, endOffset);
    }

    private int calculateWidth(int x0, int startOffset, int endOffset) {
        final TokenSet tokenSet = getTokenSet();
        // Identity check: if the element's TokenSet attribute is no longer the cached object, the
        // caches are stale and width is reported as 0 until the next update.
        if (tokenSet != paragraphAttributes.getAttribute(SyntaxDocument.TokenSetAttribute))
            return 0;

        final Segment s = SegmentCache.getSegment();
        try {
            int startOffset_i = startOffset;
            int x = 0;

            final TokenDisplayData[] tokenData = getTokenDisplayData();
            for (int i = 0; i < tokenData.length; i++) {
                final TokenDisplayData data = tokenData[i];
                final int oldStartOffset = startOffset_i;
                startOffset_i = startOffset + tokenSet.getTokenEndOffset(i);

                // Each token is measured at its absolute x (x0 plus width so far), so tab stops
                // inside it land correctly.
                x += data.getWidth_uninitializedText(this, x0 + x, oldStartOffset, startOffset_i, s);
            }

            return x;
        }
        finally {
            SegmentCache.releaseSegment(s);
        }
    }

    /**
     * Calculate width for a piece of a paragraph.
     */
    private int calculateFragmentWidth(int x0, int p0, int p1) {
        final TokenSet tokenSet = getTokenSet();
        if (tokenSet != paragraphAttributes.getAttribute(SyntaxDocument.TokenSetAttribute))
            return 0;

        final Segment s = SegmentCache.getSegment();
        try {
            int paragraphStartOffset = element.getStartOffset();

            // i0 and i1 are the tokens holding p0 and p1, both inclusive. Example: token ends 4
            // and 9, range [2,6) gives i0 = 0 and i1 = 1.
            final int i0 = tokenSet.getTokenIndexAtPosition(p0 - paragraphStartOffset);
            final int i1 = tokenSet.getTokenIndexAtPosition(p1 - paragraphStartOffset);
            int x = 0;

            // Walking starts at the start of token i0, which may lie before p0.
            int startOffset_i = paragraphStartOffset + tokenSet.getTokenStartOffset(i0);

            final TokenDisplayData[] tokenData = getTokenDisplayData();
            for (int i = i0; i <= i1; i++) {
                final TokenDisplayData data = tokenData[i];
                final int oldStartOffset = startOffset_i;
                startOffset_i = paragraphStartOffset + tokenSet.getTokenEndOffset(i);

                // Edge tokens cut by p0 or p1 are measured only over their overlap with [p0,p1];
                // tokens fully inside use the whole-token width.
                if (oldStartOffset < p0 || startOffset_i > p1)
                    x += data.getFragmentWidth_uninitializedText(this, x0 + x, Math.max(p0, oldStartOffset), Math.min(p1, startOffset_i),
                            s);
                else
                    x += data.getWidth_uninitializedText(this, x0 + x, oldStartOffset, startOffset_i, s);
            }
            return x;
        }
        finally {
            SegmentCache.releaseSegment(s);
        }
    }

    /**
     * Return the current height of paragraph.
     */
    public int getHeight() {
        // Height is the tallest font's line height among all tokens; an empty token array yields
        // 0.
        if (cached_height == UNKNOWN) {
            int h = 0;

            Font oldFont = null;
            final TokenDisplayData[] tokenData = getTokenDisplayData();
            for (int i = 0; i < tokenData.length; i++) {
                final Font f = tokenData[i].getFont(this);
                // Identity comparison only skips repeated metrics lookups for consecutive tokens
                // with the same font; the maximum is unaffected.
                if (f != oldFont) {
                    oldFont = f;
                    h = Math.max(h, styleContext.getFontMetrics(f).getHeight());
                }
            }
            cached_height = h;
        }
        return cached_height;
    }

    /**
     * Return the current height of given part of the paragraph.
     */
    public int getHeight(int p0, int p1) {
        // Same maximum over tokens i0..i1 inclusive, not cached.
        final TokenSet tokenSet = getTokenSet();
        final int i0 = tokenSet.getTokenIndexAtPosition(p0 - element.getStartOffset());
        final int i1 = tokenSet.getTokenIndexAtPosition(p1 - element.getStartOffset());
        int h = 0;

        Font oldFont = null;
        final TokenDisplayData[] tokenData = getTokenDisplayData();
        for (int i = i0; i <= i1; i++) {
            final Font f = tokenData[i].getFont(this);
            if (f != oldFont) {
                oldFont = f;
                h = Math.max(h, styleContext.getFontMetrics(f).getHeight());
            }
        }
        return h;
    }

    private Tokenizer getTokenizer() {
        return ((SyntaxDocument)element.getDocument()).getTokenizer();
    }

    /**
     * A style name with no registered Style falls back to the empty attribute set rather than
     * null.
     */
    private AttributeSet resolveTokenAttributes(Tokenizer tokenizer, int token) {
        final String styleName = tokenizer.getStyleName(token);
        final Style ret = styleContext.getStyle(styleName);
        return ret != null ? ret : SimpleAttributeSet.EMPTY;
    }

    /**
     * Five frequently read attributes are served from the cache; matching is by identity and any
     * other key goes straight to the element's attributes.
     */
    public Object getParagraphAttribute(Object a) {
        if (!cachedParagraphAttributeValid) {
            cachedParagraphAttribute_TextConversion = paragraphAttributes.getAttribute(SyntaxDocument.TextConversionAttribute);
            cachedParagraphAttribute_Italic = paragraphAttributes.getAttribute(StyleConstants.Italic);
            cachedParagraphAttribute_Bold = paragraphAttributes.getAttribute(StyleConstants.Bold);
            cachedParagraphAttribute_FontSize = paragraphAttributes.getAttribute(StyleConstants.FontSize);
            cachedParagraphAttribute_FontFamily = paragraphAttributes.getAttribute(StyleConstants.FontFamily);
            cachedParagraphAttributeValid = true;
        }

        if (a == SyntaxDocument.TextConversionAttribute)
            return cachedParagraphAttribute_TextConversion;
        else if (a == StyleConstants.Italic)
            return cachedParagraphAttribute_Italic;
        else if (a == StyleConstants.Bold)
            return cachedParagraphAttribute_Bold;
        else if (a == StyleConstants.FontSize)
            return cachedParagraphAttribute_FontSize;
        else if (a == StyleConstants.FontFamily)
            return cachedParagraphAttribute_FontFamily;
        else
            return paragraphAttributes.getAttribute(a);
    }

    public boolean preferenceMightChange(int axis) {
        // Horizontal: true whenever a width had been computed before the last update, without
        // comparing it to the new width.
        if (axis == View.X_AXIS)
            return widthBeforeInvalidate != UNKNOWN;
        // Vertical: with no earlier height nothing can be compared, so false; otherwise the height
        // is recomputed and compared.
        if (heightBeforeInvalidate == UNKNOWN)
            return false; // we do not know

        return getHeight() != heightBeforeInvalidate;
    }

    private TokenSet resolveTokenSet() {
        // The TokenSet must already be attached to the paragraph element; a missing attribute is
        // treated as an illegal state.
        final TokenSet s = (TokenSet)paragraphAttributes.getAttribute(SyntaxDocument.TokenSetAttribute);
        if (s == null)
            throw new IllegalStateException("Paragraph should define 'TokenSet' attribute");
        return s;
    }
}
