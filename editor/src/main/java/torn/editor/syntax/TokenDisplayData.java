package torn.editor.syntax;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.function.IntUnaryOperator;

import javax.swing.text.AttributeSet;
import javax.swing.text.Segment;
import javax.swing.text.StyleConstants;
import javax.swing.text.Utilities;

/**
 * Display data of one token: its style, its font and its cached width.
 */
final class TokenDisplayData {
    /**
     * -1 marks a width that has not been measured yet.
     */
    private static final int UNKNOWN = -1;

    private AttributeSet tokenAttributes;
    private Font cached_font;
    private int cached_width = UNKNOWN;
    /**
     * Start x that the cached width was measured at. It only matters while cached_width is not
     * UNKNOWN.
     */
    private int cached_widthX0;

    TokenDisplayData(AttributeSet tokenAttributes) {
        this.tokenAttributes = tokenAttributes;
    }

    AttributeSet getTokenAttributes() {
        return tokenAttributes;
    }

    void changeTokenAttributes(AttributeSet tokenAttributes) {
        this.tokenAttributes = tokenAttributes;
        // The font depends on the attributes, and the width depends on the font, so both caches
        // are dropped.
        cached_font = null;
        invalidateSizeData();
    }

    void invalidateSizeData() {
        // The cached font is kept; only the width will be measured again.
        cached_width = UNKNOWN;
    }

    /**
     * The token style wins over the paragraph attributes, which win over the style context's
     * defaults.
     */
    Font getFont(ParagraphDisplayData paragraph) {
        // The font is resolved once. Later calls return it whatever paragraph they pass, until
        // changeTokenAttributes clears it.
        if (cached_font == null) {
            cached_font = resolveFont(paragraph, tokenAttributes);
        }
        return cached_font;
    }

    static Font resolveFont(ParagraphDisplayData paragraph, AttributeSet tokenAttributes) {
        Object family = attribute(paragraph, tokenAttributes, StyleConstants.FontFamily);
        Object size = attribute(paragraph, tokenAttributes, StyleConstants.FontSize);
        Object bold = attribute(paragraph, tokenAttributes, StyleConstants.Bold);
        Object italic = attribute(paragraph, tokenAttributes, StyleConstants.Italic);
        // Bold and italic combine: with both set, the style is Font.BOLD | Font.ITALIC.
        int style = (Boolean.TRUE.equals(bold) ? Font.BOLD : 0) | (Boolean.TRUE.equals(italic) ? Font.ITALIC : 0);
        // With no family or size at either level, the font is Monospaced at size 12. A family that
        // is not a String, or a size that is not an Integer, throws ClassCastException.
        return paragraph.styleContext.getFont(family != null ? (String) family : "Monospaced", style,
                size != null ? ((Integer) size).intValue() : 12);
    }

    private static Object attribute(ParagraphDisplayData paragraph, AttributeSet tokenAttributes, Object key) {
        // Any token value wins, even false: a token with Bold set to false stays plain inside a
        // bold paragraph.
        Object value = tokenAttributes.getAttribute(key);
        return value != null ? value : paragraph.getParagraphAttribute(key);
    }

    /**
     * Where the paragraph has a TextConversion attribute, an IntUnaryOperator over characters, the
     * segment is pointed at a converted copy of its text. The document's own array is never
     * changed.
     */
    void applyTextConversion(ParagraphDisplayData paragraph, Segment s) {
        Object conversion = paragraph.getParagraphAttribute(SyntaxDocument.TextConversionAttribute);
        if (conversion instanceof IntUnaryOperator) {
            // The copy holds exactly count chars. The cast keeps only the low 16 bits of each
            // converted value.
            char[] converted = new char[s.count];
            for (int i = 0; i < s.count; i++) {
                converted[i] = (char) ((IntUnaryOperator) conversion).applyAsInt(s.array[s.offset + i]);
            }
            s.array = converted;
            // The offset is reset because the copy starts at index 0; count stays the same.
            s.offset = 0;
        }
    }

    /**
     * Width of the whole token, whose text is already in the segment. The width is kept until it
     * is invalidated, for the same start x, on which tab widths depend.
     */
    int getWidth_initializedText(ParagraphDisplayData paragraph, int x0, int p0, int p1, Segment s) {
        // Only x0 is compared, not p0, p1 or the text. A change to the token's text therefore
        // needs invalidateSizeData first.
        if (cached_width == UNKNOWN || cached_widthX0 != x0) {
            cached_width = getFragmentWidth_initializedText(paragraph, x0, p0, p1, s);
            cached_widthX0 = x0;
        }
        return cached_width;
    }

    int getWidth_uninitializedText(ParagraphDisplayData paragraph, int x0, int p0, int p1, Segment s) {
        if (cached_width == UNKNOWN || cached_widthX0 != x0) {
            // The text is fetched only on a cache miss; on a hit the segment is left as it was.
            PackageUtils.getText(paragraph.element.getDocument(), p0, p1, s);
            applyTextConversion(paragraph, s);
            return getWidth_initializedText(paragraph, x0, p0, p1, s);
        }
        return cached_width;
    }

    int getFragmentWidth_initializedText(ParagraphDisplayData paragraph, int x0, int p0, int p1, Segment s) {
        FontMetrics metrics = paragraph.styleContext.getFontMetrics(getFont(paragraph));
        return Utilities.getTabbedTextWidth(s, metrics, x0, paragraph.view, p0);
    }

    /**
     * Fragment widths are never cached.
     */
    int getFragmentWidth_uninitializedText(ParagraphDisplayData paragraph, int x0, int p0, int p1, Segment s) {
        PackageUtils.getText(paragraph.element.getDocument(), p0, p1, s);
        applyTextConversion(paragraph, s);
        return getFragmentWidth_initializedText(paragraph, x0, p0, p1, s);
    }
}
