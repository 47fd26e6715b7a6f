/*
 * Keeps a Swing plain-text document in which every line element carries a token set produced by a
 * pluggable tokenizer, with each line's end state passed in as the next line's start state. After
 * each insert or remove, the fire hooks first notify an optional pre-tokenizer listener. They then
 * retokenize from the edited line onward until a line at or past the edit ends in its old state,
 * deliver the normal event, and finally fire a change event covering the retokenized lines. New
 * line elements get initial token sets from a lazily built cache until updateParagraph replaces
 * them. While any document listener is registered, the document also listens to its style context
 * and to every style in it. TokenInfo snapshots and TokenWalker cursors turn line-relative token
 * offsets into document offsets.
 */
package torn.editor.syntax;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.GapContent;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;

import torn.editor.common.SegmentCache;

/**
 * X is the per-line tokenizer state; the first line is always tokenized from a null state, and
 * each later line starts from the stored end state of the line before it.
 */
public class SyntaxDocument<X extends ParagraphState> extends PlainDocument {
    /**
     * Key for which TokenizedLineElement.getAttribute returns the line's DefaultTokenSet instead
     * of a stored attribute.
     */
    public static final String TokenSetAttribute = "TokenSet";
    public static final String TabSizeAttribute = "TabSize";
    public static final String TextConversionAttribute = "TextConversion";
    public static final String SemanticAttribute = "SemanticAnalyzer";

    /**
     * Created on first use by getInitialTokenSetCache; supplies the token sets that line elements
     * hold before any tokenizer has run over them, and whenever the tokenizer is null.
     */
    private InitialTokenSetCache<X> initialTokenSetCache;

    public InitialTokenSetCache<X> getInitialTokenSetCache() {
        if (initialTokenSetCache == null) {
            initialTokenSetCache = new InitialTokenSetCache<X>();
        }

        return initialTokenSetCache;
    }

    /**
     * Holds at most one listener, and addPreTokenizerLister replaces any earlier one; it is told
     * of each edit before tokens are recomputed.
     */
    protected DocumentPreTokenizerListener preTokenizerLister = null;

    public void addPreTokenizerLister(DocumentPreTokenizerListener dptl) {
        preTokenizerLister = dptl;
    }

    public void removePreTokenizerLister(DocumentPreTokenizerListener dptl) {
        preTokenizerLister = null;
    }

    protected StyleContext styleContext;
    protected Tokenizer<X> tokenizer;

    public SyntaxDocument() {
        this(new StyleContext(), null);
    }

    public SyntaxDocument(StyleContext context) {
        this(context, null);
    }

    public SyntaxDocument(Tokenizer<X> tokenizer) {
        this(new StyleContext(), tokenizer);
    }

    /**
     * The style context is mandatory because style tracking reads it; the tokenizer may be null,
     * and lines then receive initial token sets only.
     */
    public SyntaxDocument(StyleContext styleContext, Tokenizer<X> tokenizer) {
        super(new GapContent());
        if (styleContext == null) {
            throw new IllegalArgumentException("Null context");
        }
        this.styleContext = styleContext;
        this.tokenizer = tokenizer;
    }

    /**
     * Marks the change events built from retokenizing; they carry EventType.CHANGE and span the
     * lines whose tokens were recomputed.
     */
    public class TokenSetUpdateEvent extends DefaultDocumentEvent {
        public TokenSetUpdateEvent(int offset, int length, EventType type) {
            super(offset, length, type);
        }
    }

    protected class SectionElement extends BranchElement {
        public SectionElement(AttributeSet a) {
            super(null, a);
        }

        public String getName() {
            return "section";
        }

        /**
         * Each incoming element must be a TokenizedLineElement, which createLeafElement
         * guarantees; each gets an initial token set for its span before joining the tree, so no
         * line is left without tokens between the structural update and retokenizing.
         */
        public void replace(int offset, int length, Element[] elems) {
            for (int i = 0; i < elems.length; i++) {
                TokenizedLineElement tle = (TokenizedLineElement) elems[i];
                tle.setLineFullContext(getInitialTokenSetCache().createInitialLineFullContext(tle.getStartOffset(), tle.getEndOffset()));
            }
            super.replace(offset, length, elems);
        }
    }

    // Leaf element exposing its token set as an attribute
    public class TokenizedLineElement extends LeafElement {
        public TokenizedLineElement(Element element, AttributeSet a, int start, int end) {
            super(element, a, start, end);
        }

        /**
         * Views request TokenSetAttribute to obtain the tokens; every other key falls through to
         * the element's own attribute set.
         */
        public Object getAttribute(Object key) {
            return TokenSetAttribute.equals(key) ? lineFullContext : super.getAttribute(key);
        }

        public void setLineFullContext(DefaultTokenSet<X> lfc) {
            this.lineFullContext = lfc;
        }

        public DefaultTokenSet<X> getLineFullContext() {
            return lineFullContext;
        }

        public String getName() {
            return "content";
        }
        DefaultTokenSet<X> lineFullContext;
    }

    /**
     * Runs once the element structure already reflects the insert. Pre-tokenizer listener first,
     * then retokenizing, so that ordinary insert listeners already see current token sets; the
     * extra change event follows only if some line was retokenized.
     */
    protected void fireInsertUpdate(DocumentEvent e) {
        final int start = e.getOffset();
        final int length = e.getLength();
        if (preTokenizerLister != null) {
            preTokenizerLister.insertUpdate(e);
        }
        final DocumentEvent event = updateTokensAfterInsert(start, length);
        super.fireInsertUpdate(e);
        if (event != null) {
            // Now we have done maintenance work for document. so fire changed update
            // event whenever tokens set is really changed.
            fireChangedUpdate(event);
        }
    }

    /**
     * Same order as fireInsertUpdate: pre-tokenizer listener, retokenize, normal remove event,
     * then a change event if any lines were reported.
     */
    protected void fireRemoveUpdate(DocumentEvent e) {
        final int start = e.getOffset();
        final int length = e.getLength();
        if (preTokenizerLister != null) {
            preTokenizerLister.removeUpdate(e);
        }
        final DocumentEvent event = updateTokensAfterRemove(start, length);
        super.fireRemoveUpdate(e);
        if (event != null) {
            fireChangedUpdate(event);
        }
    }

    /**
     * Retokenizes lines from the edit onward and returns an unfired change event spanning them, or
     * null. The scan stops at a line at or past the last edited line whose new end state equals
     * the stored one, because every later line would start from the same state.
     */
    protected DocumentEvent updateTokensAfterInsert(int offset, int length) {
        final Element map = getDefaultRootElement();
        int eventStart = -1;
        int eventEnd = -1;
        // When the offset is exactly the start of a line other than the first, the scan begins one
        // line earlier, so that line and its end state are recomputed too.
        int lineIndex = map.getElementIndex(offset);
        if (lineIndex > 0 && offset == map.getElement(lineIndex).getStartOffset()) {
            lineIndex--;
        }
        // Line holding the end of the inserted text; the scan may not stop before it has processed
        // this line.
        int lastEditedLine = map.getElementIndex(offset + length);
        X state;
        if (lineIndex == 0) {
            state = null;
        } else {
            state = getLineLastContext(map.getElement(lineIndex - 1));
        }
        while (lineIndex < map.getElementCount()) {
            final Element line = map.getElement(lineIndex++);
            // Read before updateParagraph overwrites the line's token set, so the old and new end
            // states can be compared.
            X oldState = getLineLastContext(map.getElement(lineIndex - 1));
            state = updateParagraph(line, state);
            // stop once past the edited lines and the line end state is unchanged
            if (oldState != null && oldState.equals(state) && lastEditedLine < lineIndex) {
                break;
            }

            if (eventStart == -1) {
                eventStart = line.getStartOffset();
            }
            eventEnd = line.getEndOffset();
        }

        // Null when the first line processed kept its end state and the edit ended within it; that
        // line was retokenized but nothing is reported.
        if (eventStart == -1) {
            return null;
        }

        final TokenSetUpdateEvent event = new TokenSetUpdateEvent(eventStart, eventEnd - eventStart, DocumentEvent.EventType.CHANGE);
        return event;
    }

    /**
     * Mirrors updateTokensAfterInsert; offset + length is looked up in the text after the removal,
     * so lastEditedLine can lie beyond the lines the removal touched, which only lengthens the
     * forced part of the scan.
     */
    protected DocumentEvent updateTokensAfterRemove(int offset, int length) {
        final Element map = getDefaultRootElement();

        int eventStart = -1;
        int eventEnd = -1;
        int lineIndex = map.getElementIndex(offset);
        if (lineIndex > 0 && offset == map.getElement(lineIndex).getStartOffset()) {
            lineIndex--;
        }

        int lastEditedLine = map.getElementIndex(offset + length);
        X state;
        if (lineIndex == 0) {
            state = null;
        } else {
            state = getLineLastContext(map.getElement(lineIndex - 1));
        }

        while (lineIndex < map.getElementCount()) {
            Element line = map.getElement(lineIndex++);
            X oldState = getLineLastContext(map.getElement(lineIndex - 1));
            state = updateParagraph(line, state);
            if (oldState != null && oldState.equals(state) && lastEditedLine < lineIndex) {
                break;
            }

            if (eventStart == -1) {
                eventStart = line.getStartOffset();
            }
            eventEnd = line.getEndOffset();
        }

        if (eventStart == -1) {
            return null;
        }

        final TokenSetUpdateEvent event = new TokenSetUpdateEvent(eventStart, eventEnd - eventStart, DocumentEvent.EventType.CHANGE);
        return event;
    }

    /**
     * Retokenizes every line in order from a null state under the write lock and returns, without
     * firing, one change event for the whole text; an empty document returns null and keeps its
     * current token sets.
     */
    public DocumentEvent updateTokens() {
        writeLock();
        try {
            if (getLength() < 1) {
                return null;
            }

            Element map = getDefaultRootElement();
            int lineCount = map.getElementCount();
            X state = null;
            for (int i = 0; i < lineCount; i++) {
                state = updateParagraph(map.getElement(i), state);
            }
            return new TokenSetUpdateEvent(0, getLength(), DocumentEvent.EventType.CHANGE);
        } finally {
            writeUnlock();
        }
    }

    /**
     * Tokenizes one line starting from the given state, stores the result on the element and
     * returns the line's end state. The element must be a TokenizedLineElement.
     */
    protected X updateParagraph(Element e, X state) {
        final int startOffset = e.getStartOffset();
        final int endOffset = e.getEndOffset();
        // Borrowed from a shared cache and released in the finally block even when tokenizing
        // throws; the tokenizer reads the line through its array, offset and count.
        final Segment text = SegmentCache.getSegment();
        DefaultTokenSet lineFullContext;
        try {
            getText(startOffset, endOffset - startOffset, text);
            // le returneaza un alt TokenSet de data asta, care contine totul, incepnd cu BOL si terminind cu EOL
            lineFullContext = tokenizer != null ? (DefaultTokenSet) tokenizer.tokenizeLine(state, text.array, text.offset, text.count, startOffset) : getInitialTokenSetCache().createInitialLineFullContext(startOffset, endOffset);
        } catch (BadLocationException blex) {
            throw new IllegalStateException("Bad location : " + startOffset + ", " + endOffset);
        } finally {
            SegmentCache.releaseSegment(text);
        }

        // At least one token is required, and the last token must end exactly at the line length
        // including its newline: for a line spanning offsets 10 to 13, the last token must end at
        // 3. Either violation throws and leaves the element's previous token set in place.
        final int tokenCount = lineFullContext.getTokenCount();
        if (tokenCount == 0) {
            throw new IllegalStateException("Invalid tokenization : no tokens");
        }

        int lastTokenEnd = lineFullContext.getTokenEndOffset(tokenCount - 1);
        if (lastTokenEnd != endOffset - startOffset) {
            throw new IllegalStateException("Invalid tokenization : expected tokens of length " + (endOffset - startOffset) + ", received " + lastTokenEnd);
        }

        ((TokenizedLineElement) e).setLineFullContext(lineFullContext);

        // This state is the line's end state, which callers pass as the next line's start state.
        return (X) lineFullContext.getState();
    }

    /**
     * Returns the end state last stored on the line without retokenizing; the element must be a
     * TokenizedLineElement.
     */
    public X getLineLastContext(Element le) {
        return (X) ((TokenizedLineElement) le).getLineFullContext().getState();
    }

    /**
     * Does nothing for the same tokenizer; otherwise every line is retokenized and a fresh change
     * event covering the whole text is fired.
     */
    public void setTokenizer(Tokenizer t) {
        if (tokenizer != t) {
            tokenizer = t;
            updateTokens();
            final DefaultDocumentEvent event = new DefaultDocumentEvent(0, getLength(), DocumentEvent.EventType.CHANGE);
            fireChangedUpdate(event);
        }
    }

    public Tokenizer getTokenizer() {
        return tokenizer;
    }

    /**
     * The root starts as a section with one line spanning offsets 0 to 1, covering the content's
     * implied trailing newline; the tree is built under the write lock.
     */
    protected AbstractElement createDefaultRoot() {
        writeLock();
        try {
            SectionElement section = new SectionElement(null);
            final Element lineElement = createLeafElement(section, null, 0, 1);
            section.replace(0, 0, new Element[]{lineElement});
            return section;
        } finally {
            writeUnlock();
        }
    }

    /**
     * Looks the line up directly in the root; a position past the end resolves to the last line,
     * as BranchElement.getElementIndex clamps.
     */
    public Element getParagraphElement(int pos) {
        Element map = getDefaultRootElement();
        int idx = map.getElementIndex(pos);
        return map.getElement(idx);
    }

    /**
     * Every line element is a TokenizedLineElement holding an initial token set for its span,
     * which is what the casts in this class rely on.
     */
    protected Element createLeafElement(Element parent, AttributeSet a, int start, int end) {
        TokenizedLineElement e = new TokenizedLineElement(parent, a, start, end);
        e.setLineFullContext(getInitialTokenSetCache().createInitialLineFullContext(start, end));
        return e;
    }

    // ------------------------------------------------------------------------
    // Working with style context
    public StyleContext getStyleContext() {
        return styleContext;
    }

    /**
     * Any style change fires a change event over the whole text; the style passed in does not
     * narrow the range.
     */
    private void styleChanged(Style style) {
        DefaultDocumentEvent event = new DefaultDocumentEvent(0, getLength(), DocumentEvent.EventType.CHANGE);
        event.end();
        fireChangedUpdate(event);
    }

    /**
     * Styles currently carrying styleChangeListener; the list is also the lock for all style and
     * document-listener bookkeeping.
     */
    private final ArrayList listeningStyles = new ArrayList();
    private ChangeListener styleChangeListener;

    final class StyleChangeHandler implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            final Object source = e.getSource();
            styleChanged(source != null && source instanceof Style ? (Style) source : null);
        }
    }

    /**
     * Diffs the styles now in the context against the tracked list: with A and B before and B and
     * C now, C gains the listener, B keeps it and A loses it. The listener is dropped when the
     * context has no styles.
     */
    private void updateStylesListeningTo() {
        synchronized (listeningStyles) {
            StyleContext scn = getStyleContext();
            if (styleChangeListener == null) {
                styleChangeListener = new StyleChangeHandler();
            }

            // Copy of the old list; styles found again are removed from it, so what remains are
            // the styles no longer in the context.
            ArrayList cls = (ArrayList) listeningStyles.clone();
            listeningStyles.clear();
            for (Enumeration e = scn.getStyleNames(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                Style style = scn.getStyle(name);
                listeningStyles.add(style);
                int ci = cls.indexOf(style);
                if (ci == -1) {
                    style.addChangeListener(styleChangeListener);
                } else {
                    cls.remove(ci);
                }
            }

            int cl = cls.size();
            for (int i = 0; i < cl; i++)
                ((Style) cls.get(i)).removeChangeListener(styleChangeListener);

            if (listeningStyles.size() == 0) {
                styleChangeListener = null;
            }
        }
    }

    /**
     * Detaches the listener from every tracked style and forgets them; does nothing when no
     * listener exists.
     */
    private void removeStylesListeningTo() {
        synchronized (listeningStyles) {
            if (styleChangeListener != null) {
                int ls = listeningStyles.size();
                for (int i = 0; i < ls; i++) {
                    ((Style) listeningStyles.get(i)).removeChangeListener(styleChangeListener);
                }
                listeningStyles.clear();
                styleChangeListener = null;
            }
        }
    }

    final class StyleContextChangeHandler implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            updateStylesListeningTo();
        }
    }
    private ChangeListener styleContextChangeListener;

    /**
     * The first document listener starts style tracking and removing the last one stops it, so a
     * document without listeners leaves no listeners on its style context or styles.
     */
    public void addDocumentListener(DocumentListener listener) {
        synchronized (listeningStyles) {
            if (listenerList.getListenerCount(DocumentListener.class) == 0) {
                installStyleContextListener();
            }
            super.addDocumentListener(listener);
        }
    }

    public void removeDocumentListener(DocumentListener listener) {
        synchronized (listeningStyles) {
            super.removeDocumentListener(listener);
            if (listenerList.getListenerCount(DocumentListener.class) == 0) {
                uninstallStyleContextListener();
            }
        }
    }

    private void installStyleContextListener() {
        if (styleContextChangeListener == null) {
            styleContextChangeListener = new StyleContextChangeHandler();
            getStyleContext().addChangeListener(styleContextChangeListener);
            updateStylesListeningTo();
        }
    }

    private void uninstallStyleContextListener() {
        if (styleContextChangeListener != null) {
            StyleContext sc = getStyleContext();
            sc.removeChangeListener(styleContextChangeListener);
            styleContextChangeListener = null;
            removeStylesListeningTo();
        }
    }

    /**
     * With w true the element's existing attributes are removed before a is added; otherwise a is
     * merged in. The element must be an AbstractElement.
     */
    private static void setElementAttributes(Element e, AttributeSet a, boolean w) {
        AbstractElement wae = (AbstractElement) e;
        if (w) {
            wae.removeAttributes(wae.getAttributes());
        }
        wae.addAttributes(a);
    }

    /**
     * The event is posted with invokeLater, so it reaches listeners on the event dispatch thread
     * after this method has released the write lock, with a read lock held.
     */
    public void setRootAttributes(final AttributeSet a, final boolean replace) {
        writeLock();
        try {
            setElementAttributes(getDefaultRootElement(), a, replace);
            final DefaultDocumentEvent event = new DefaultDocumentEvent(0, getLength(), DocumentEvent.EventType.CHANGE);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    readLock();
                    try {
                        fireChangedUpdate(event);
                    } finally {
                        readUnlock();
                    }
                }
            });
        } finally {
            writeUnlock();
        }
    }

    /**
     * Updates every line from the one containing so until a line ends at or beyond so + len, and
     * always at least one line. With lines [0,5) and [5,10), so 3 and len 4 reach offset 7: the
     * first line ends at 5, so the second is updated and its end 10 stops the loop.
     */
    public void setParagraphAttributes(int so, int len, AttributeSet attr, boolean rep) {
        writeLock();
        try {
            Element map = getDefaultRootElement();
            int index = map.getElementIndex(so);
            Element par;
            do {
                par = map.getElement(index++);
                setElementAttributes(par, attr, rep);
            } while (par.getEndOffset() < so + len);

            // fire change event
            final DefaultDocumentEvent event = new DefaultDocumentEvent(so, len, DocumentEvent.EventType.CHANGE);
            fireChangedUpdate(event);
        } finally {
            writeUnlock();
        }
    }

    /**
     * Requires a tokenizer. The returned object captures the line's start offset and token set
     * once and adds that start to line-relative token offsets to give document offsets.
     */
    public TokenInfo getTokenInfoForPosition(int position) {
        final Tokenizer tokenizer = getTokenizer();
        if (tokenizer == null) {
            throw new IllegalStateException("Cannot access token data when tokenizer is null");
        }
        class Info extends TokenInfo {

            Info(int position) {
                TokenizedLineElement e = (TokenizedLineElement) getParagraphElement(position);
                paragraphStartOffset = e.getStartOffset();
                tokens = e.getLineFullContext();
                token = tokens.getTokenIndexAtPosition(position - paragraphStartOffset);
            }
            final int paragraphStartOffset;
            final TokenSet tokens;
            final int token;

            public String getTokenStyle() {
                return tokenizer.getStyleName(tokens.getTokenType(token));
            }

            public int getTokenType() {
                return tokens.getTokenType(token);
            }

            public int getTokenLength() {
                return tokens.getTokenLength(token);
            }

            public int getTokenStartOffset() {
                return paragraphStartOffset + tokens.getTokenStartOffset(token);
            }

            public int getTokenEndOffset() {
                return paragraphStartOffset + tokens.getTokenEndOffset(token);
            }

            /**
             * If the document changed after the snapshot, the computed range may be invalid;
             * getText then fails, and that surfaces as IllegalStateException.
             */
            public String getTokenText() {
                try {
                    int start = paragraphStartOffset + tokens.getTokenStartOffset(token);
                    int end = paragraphStartOffset + tokens.getTokenEndOffset(token);
                    return getText(start, end - start);
                } catch (BadLocationException blex) {
                    throw new IllegalStateException("Stale data");
                }
            }

            public Segment getTokenText(Segment s) {
                try {
                    int start = paragraphStartOffset + tokens.getTokenStartOffset(token);
                    int end = paragraphStartOffset + tokens.getTokenEndOffset(token);
                    getText(start, end - start, s);
                    return s;
                } catch (BadLocationException blex) {
                    throw new IllegalStateException("Stale data");
                }
            }
        }
        return new Info(position);
    }

    /**
     * Returns a cursor that starts at the token under position and moves token by token across
     * line boundaries, reloading the line's token set at each crossing.
     */
    public TokenWalker getTokenWalkerForPosition(int position) {
        final Tokenizer tokenizer = getTokenizer();
        if (tokenizer == null) {
            throw new IllegalStateException("Cannot access token data when tokenizer is null");
        }
        final class Walker extends TokenWalker {

            /**
             * root and paragraphCount are field initializers, which Java runs before this
             * constructor body, so both are ready here; the line count stays fixed for the
             * walker's life.
             */
            Walker(int position) {
                paragraphIndex = root.getElementIndex(position);
                update();
                token = tokens.getTokenIndexAtPosition(position - paragraphStartOffset);
            }
            final Element root = getDefaultRootElement();
            final int paragraphCount = root.getElementCount();
            int paragraphIndex;
            int paragraphStartOffset;
            TokenSet tokens;
            int tokenCount;
            int token;

            /**
             * At the last token of the last line the cursor stays put and returns false; passing a
             * line's last token moves to the first token of the next line.
             */
            public boolean next() {
                token++;
                if (token >= tokenCount) {
                    paragraphIndex++;
                    if (paragraphIndex >= paragraphCount) {
                        paragraphIndex--;
                        token--;
                        return false;
                    }
                    update();
                    token = 0;
                }
                return true;
            }

            public boolean previous() {
                token--;
                if (token < 0) {
                    paragraphIndex--;
                    if (paragraphIndex < 0) {
                        paragraphIndex = 0;
                        token = 0;
                        return false;
                    }
                    update();
                    token = tokenCount - 1;
                }
                return true;
            }

            /**
             * Loads the start offset, token set and token count for the line at paragraphIndex;
             * must run after every change of that index.
             */
            void update() {
                TokenizedLineElement e = (TokenizedLineElement) root.getElement(paragraphIndex);
                paragraphStartOffset = e.getStartOffset();
                tokens = e.getLineFullContext();
                tokenCount = tokens.getTokenCount();
            }

            public String getTokenStyle() {
                return tokenizer.getStyleName(tokens.getTokenType(token));
            }

            public int getTokenType() {
                return tokens.getTokenType(token);
            }

            public int getTokenLength() {
                return tokens.getTokenLength(token);
            }

            public int getTokenStartOffset() {
                return paragraphStartOffset + tokens.getTokenStartOffset(token);
            }

            public int getTokenEndOffset() {
                return paragraphStartOffset + tokens.getTokenEndOffset(token);
            }

            public String getTokenText() {
                try {
                    int start = paragraphStartOffset + tokens.getTokenStartOffset(token);
                    int end = paragraphStartOffset + tokens.getTokenEndOffset(token);
                    return getText(start, end - start);
                } catch (BadLocationException blex) {
                    throw new IllegalStateException("Stale data");
                }
            }

            public Segment getTokenText(Segment s) {
                try {
                    int start = paragraphStartOffset + tokens.getTokenStartOffset(token);
                    int end = paragraphStartOffset + tokens.getTokenEndOffset(token);
                    getText(start, end - start, s);
                    return s;
                } catch (BadLocationException blex) {
                    throw new IllegalStateException("Stale data");
                }
            }
        }
        return new Walker(position);
    }
}
