/*
 * Maps a language name to a new tokenizer and registers in a StyleContext the named styles that
 * highlighting paints with. The style table is the only data. addStyles turns each row into a
 * style with foreground, bold and italic set, and getTokenizer returns a fresh instance on every
 * call.
 */
package solvitix.editor.features;

import java.awt.Color;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import pl.com.torn.jpalio.lang.highlighting.ParagraphContext;
import pl.com.torn.jpalio.lang.highlighting.tokenizer.GroovyTokenizer;
import pl.com.torn.jpalio.lang.highlighting.tokenizer.PalioTokenizer;

import torn.editor.syntax.Tokenizer;

/**
 * The tokenizers of the languages, and the styles their token types are painted in.
 */
public final class SyntaxHighlightingFeature {
    /**
     * Style name, colour and whether bold or italic.
     */
    private static final Object[][] STYLES = {
        {"PalioInstruction", new Color(0, 0, 160), Boolean.TRUE, Boolean.FALSE},
        {"PalioVariable", new Color(0, 112, 0), Boolean.FALSE, Boolean.FALSE},
        {"PalioBracket", new Color(128, 0, 128), Boolean.TRUE, Boolean.FALSE},
        {Tokenizer.StringDefault, new Color(160, 64, 0), Boolean.FALSE, Boolean.FALSE},
        {"GroovyKeyword", new Color(0, 0, 160), Boolean.TRUE, Boolean.FALSE},
        {"GroovyComment", new Color(112, 112, 112), Boolean.FALSE, Boolean.TRUE},
        {"GroovyNumber", new Color(0, 112, 112), Boolean.FALSE, Boolean.FALSE},
    };

    private SyntaxHighlightingFeature() {
    }

    /**
     * A new tokenizer for "palioLanguage" or "groovyLanguage".
     */
    public static Tokenizer<ParagraphContext> getTokenizer(String language) {
        // The constant is the receiver of equals, so a null language falls through to the
        // exception instead of throwing NullPointerException.
        if ("palioLanguage".equals(language)) {
            return new PalioTokenizer();
        }
        if ("groovyLanguage".equals(language)) {
            return new GroovyTokenizer();
        }
        // Any other name, null included, is rejected rather than given a plain tokenizer.
        throw new IllegalArgumentException("Unknown language " + language);
    }

    /**
     * Adds a style for each style name the tokenizers give.
     */
    public static void addStyles(StyleContext styleContext) {
        for (Object[] s : STYLES) {
            // Each style has no parent. A name the context already holds gets the new style in its
            // place, so calling addStyles again replaces the earlier styles.
            Style style = styleContext.addStyle((String) s[0], null);
            StyleConstants.setForeground(style, (Color) s[1]);
            StyleConstants.setBold(style, (Boolean) s[2]);
            StyleConstants.setItalic(style, (Boolean) s[3]);
        }
    }
}
