/*
 * Keeps one SyntaxDocument per item id in documentCache, so editors asking for the same item share
 * one document while it is alive. The tokenizer for each document is chosen from the item's type
 * id and a per-item highlighting level. A Share holds its document through a WeakReference while
 * the item is unmodified, so it can be garbage collected. It switches to a strong reference once
 * an edit-context event reports the item modified. Saves, revokes and reloads then either unpin
 * the document and clear its undo history or reload its text from the session's object context.
 * The static tokenizers are rebuilt whenever the editor feature preferences change.
 */
package solvitix.editor;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.StyleContext;

import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.editor.features.UndoRedoFeature;
import solvitix.editor.features.semantic.SemanticAnalyzer;
import solvitix.project.Session;

import palio.application.util.Utils;

import pl.com.torn.jpalio.lang.highlighting.ParagraphContext;
import pl.com.torn.jpalio.lang.highlighting.tokenizer.EmptyTokenizer;

import torn.editor.context.EditContext;
import torn.editor.context.EditContextEvent;
import torn.editor.context.EditContextListener;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.Tokenizer;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposable;

public class DocumentSharingContext implements Disposable {
	/**
	 * getTokenizerFor maps each level to a tokenizer: NONE gives the empty tokenizer, SYNTAX the
	 * plain language tokenizer, and SEMANTIC the one wrapped by the SemanticAnalyzer.
	 */
	public static final int LEVEL_NONE = 0;
	public static final int LEVEL_SYNTAX = 1;
	public static final int LEVEL_SEMANTIC = 2;
	public static final int LEVEL_DEFAULT = LEVEL_SEMANTIC;
	
	private final Session context;
	private final StyleContext styleContext;
	private final EditContext editContext;
	/**
	 * Entries are added only by getSharedDocument(itemID, typeID, text). They are removed when
	 * dirty finds the document already collected, or when clear finds the entry unmodified.
	 */
	private final HashMap<OmeaObjectId, Share> documentCache = new HashMap<OmeaObjectId, Share>(53);

	/**
	 * Null or uncached ids are ignored, so a level can only be set once the item is cached.
	 */
	public void setHighlightingLevel(OmeaObjectId itemID, int value) {
		if (itemID == null){
			return;
		}
		Share s = documentCache.get(itemID);
        if (s == null)
        	return;
        s.highlightingLevel = value;
        // Called only to re-apply the tokenizer for the new level to the live document; the
        // returned document is dropped.
        s.getSharedDocument();
	}
	
	public int getHighlightingLevel(OmeaObjectId itemID){
		if (itemID == null){
			return DocumentSharingContext.LEVEL_DEFAULT;
		}
		Share s = documentCache.get(itemID);
        return (s != null)?s.highlightingLevel:DocumentSharingContext.LEVEL_DEFAULT;
	}
	
	/**
	 * ref_document is a WeakReference<SyntaxDocument> while modified is false and the
	 * SyntaxDocument itself while it is true, so every reader checks modified before casting.
	 */
	private final class Share {
		private long type;
		private int highlightingLevel;
		private Object ref_document;
		private boolean modified;
		private boolean getFromServer;
		
		
		private Share(long type, String text) {
			this.type = type;
			final SyntaxDocument document = new SyntaxDocument(styleContext);
			Utils.setText(document, text);
			ref_document = new WeakReference<SyntaxDocument>(document);
			modified = false;
			getFromServer = false;
			highlightingLevel = LEVEL_DEFAULT;
		}
		
		/**Set the dirty flag on the document.
		 * @return if the document is alive after operation, if not
		 * it should be removed from the cache.
		 * */
		boolean dirty() {
			// Unwrapping the weak reference pins the document so unsaved edits survive garbage
			// collection; false means it was already collected. On an already modified entry this
			// just returns true.
			if (modified == false) {
				ref_document = ((WeakReference<?>) ref_document)
						.get();
				modified = true;
				return (ref_document != null);
			} else
				return true;
		}
		
		/**Set the clear flag on the document.
		 * @return if the document is alive after operation, if not
		 * it should be removed from the cache.
		 * */
		boolean clear() {
			// Undo history is dropped before the document returns to weak holding. An unmodified
			// entry reports false, and both clear callers then remove it from the cache.
			if (modified) {
				UndoRedoFeature.clear((Document) ref_document);
				ref_document = new WeakReference<Object>(ref_document);
				modified = false;
				return true;
			} else
				return false;
		}
		
		/**
		 * Returns null once the weak document is collected. A live document gets its tokenizer
		 * re-set from the current type and level, which is how level and type changes reach it.
		 */
		private SyntaxDocument getSharedDocument(){
			SyntaxDocument d = modified?(SyntaxDocument)ref_document:
			(SyntaxDocument)((WeakReference<?>)ref_document).get();
			if (d != null){
				d.setTokenizer(getTokenizerFor(type, highlightingLevel));
			}
			return d;
		}
		
		/**
		 * A collected document is rebuilt from text. For a live document, text replaces its
		 * contents only when clearUnmodified set getFromServer; otherwise it is ignored, so local
		 * edits are kept.
		 */
		public SyntaxDocument createDocument(String text){
			SyntaxDocument d = modified?(SyntaxDocument)ref_document:
			(SyntaxDocument)((WeakReference<?>)ref_document).get();
			if (d == null) {
				d = new SyntaxDocument(styleContext);
				Utils.setText(d, text);
				ref_document = new WeakReference<Object>(d);
			} else if (getFromServer) {
				Utils.setText(d, text);
				getFromServer = false;
			}
			d.setTokenizer(getTokenizerFor(type, highlightingLevel));
			return d;
		}
	}
	
	/**
	 * Placeholder returned for a null item id: edits and listener registration are silently
	 * ignored, so one static instance can serve every caller.
	 */
	static final class EmptyDocument extends SyntaxDocument {
		
		EmptyDocument() {
		}
		
		@Override
		public void remove(int offs, int len) {
		}
		
		@Override
		public void insertString(int offs, String str, AttributeSet attr) {
		}
		
		public void addDocumentListener(DocumentListener l) {
		}
		
		public void removeDocumentListener(DocumentListener l) {
		}
		
	}
	
	private static final Document emptyDocument = new EmptyDocument();
	private static final Preferences featuresEditorPreferences =
        Preferences.getGlobalInstance().node("/gui/editor/features");
	private static final Preferences miscEditorPreferences =
        Preferences.getGlobalInstance().node("/gui/editor/misc");

	public DocumentSharingContext(final Session context, StyleContext sc, EditContext ctx, SemanticAnalyzer semanticAnalyzer) {
		this.context = context;
		this.styleContext = sc;
		this.editContext = ctx;
		// Must be assigned before the next call, because the updater asks the analyzer for the
		// semantic tokenizers. Calling it with a null event fills the static tokenizers before any
		// document is made.
		this.semanticAnalyzer = semanticAnalyzer;
		tokenizerUpdater.preferenceChange(null);
		featuresEditorPreferences.addPreferenceChangeListener(tokenizerUpdater);
		ctx.addEditContextListener(editHandler);
	}
	
	private final SemanticAnalyzer semanticAnalyzer;
	
	/**
	 * These are static, so each instance's tokenizerUpdater overwrites all four for every
	 * instance, using its own SemanticAnalyzer.
	 */
	private static Tokenizer<ParagraphContext>  syntaxPalioTokenizer;
	private static Tokenizer<ParagraphContext>  syntaxGroovyTokenizer;
	private static Tokenizer<ParagraphContext>  modelPalioTokenizer;
	private static Tokenizer<ParagraphContext>  modelGroovyTokenizer;
	private static Tokenizer<ParagraphContext>  emptyTokenizer = new EmptyTokenizer();

	/**
	 * Type ids 1..100 use the Palio tokenizers, 101..200 the Groovy ones, and anything else the
	 * empty tokenizer. For example, type 150 at LEVEL_SYNTAX gives syntaxGroovyTokenizer.
	 */
	private static Tokenizer<ParagraphContext> getTokenizerFor(long typeID, int highlightingLevel) {
		if (highlightingLevel == LEVEL_NONE)
			return emptyTokenizer;
		else {
			if(typeID <= 0 || typeID > 200) {
				return emptyTokenizer;
			} else if (typeID <= 100) {
				return (highlightingLevel == LEVEL_SEMANTIC)?modelPalioTokenizer:syntaxPalioTokenizer;
			} else {
				return (highlightingLevel == LEVEL_SEMANTIC)?modelGroovyTokenizer:syntaxGroovyTokenizer;
			}
		}
	}
	
	/**
	 * Lookup only: returns null for uncached items or collected documents and never creates a
	 * Share.
	 */
	public Document getSharedDocument(OmeaObjectId itemId) {
		Share s = documentCache.get(itemId);
		return s!=null?s.getSharedDocument():null;
	}
	
	/**
	 * For a new entry, typeID is unboxed into Share, so a null typeID throws NullPointerException.
	 * For an existing entry, typeID is ignored.
	 */
	public Document getSharedDocument(OmeaObjectId itemID, Long typeID, String text) {
		if (itemID == null) {
			return emptyDocument;
		}
		Share s = documentCache.get(itemID);
		if (s == null) {
			s = new Share(typeID, text);
			documentCache.put(itemID, s);
			// createDocument makes the document anew if the weakly held one is already collected.
			return s.createDocument(text);
		} else {
			return s.createDocument(text);
		}
	}
	
	public SyntaxDocument createDocument(long typeID,
			int highlightingLevel, String text) {
		final SyntaxDocument document = new SyntaxDocument(styleContext);
		document.setTokenizer(getTokenizerFor(typeID, highlightingLevel));
		Utils.setText(document, text);
		return document;
	}
	
	/**
	 * Live documents keep their old tokenizer until getSharedDocument or createDocument re-applies
	 * one.
	 */
	private final PreferenceChangeListener tokenizerUpdater = new PreferenceChangeListener(){

		public void preferenceChange(PreferenceChangeEvent e) {
			syntaxPalioTokenizer = SyntaxHighlightingFeature.getTokenizer("palioLanguage");
			syntaxGroovyTokenizer = SyntaxHighlightingFeature.getTokenizer("groovyLanguage");
			modelPalioTokenizer = semanticAnalyzer.getTokenizer(syntaxPalioTokenizer);
			modelGroovyTokenizer = semanticAnalyzer.getTokenizer(syntaxGroovyTokenizer);
		}
		
	};
	
	
	/**
	 * Defaults to true. When true, saves keep undo history and revokes reload the text; when
	 * false, both clear the entry.
	 */
	private static boolean undoAfterSaveEnabled() {
		return miscEditorPreferences.getBoolean("undo-after-save-enabled", true);
	}
	
	private final EditContextListener editHandler = new EditContextListener() {
		public void allChangesRevoked(EditContextEvent e) {
			clear();
		}
		
		public void allChangesSaved(EditContextEvent e) {
			if (!undoAfterSaveEnabled())
				clear();
		}
		
		public void allItemsReloaded(EditContextEvent e) {
			clearUnmodified();
		}
		
		public void changesRevoked(EditContextEvent e) {
			if (undoAfterSaveEnabled())
				reload((OmeaObjectId) e.getItem());
			else
				clear((OmeaObjectId) e.getItem());
		}
		
		public void changesSaved(EditContextEvent e) {
			if (!undoAfterSaveEnabled())
				clear((OmeaObjectId) e.getItem());
		}
		
		public void itemDeleted(EditContextEvent e) {
			clear((OmeaObjectId) e.getItem());
		}
		
		public void itemReloaded(EditContextEvent e) {
			// A reload of an item with unsaved local changes leaves its document untouched.
			if (editContext.isItemModified(e.getItem()) == false) {
				if (undoAfterSaveEnabled())
					reload((OmeaObjectId) e.getItem());
				else
					clear((OmeaObjectId) e.getItem());
			}
		}
		
		public void itemModified(EditContextEvent e) {
			dirty((OmeaObjectId) e.getItem());
		}
		
	};
	

	/**
	 * Marks every unmodified cached document so that its text is refreshed
	 * with the server content on the next request.
	 */
	private void clearUnmodified() {
		for (OmeaObjectId itemID : documentCache.keySet()) {
			if (editContext.isItemModified(itemID) == false) {
				Share s = documentCache.get(itemID);
				s.getFromServer = true;
			}
		}
	}
	
	private void clear() {
		// Iterator.remove lets entries be dropped during iteration without
		// ConcurrentModificationException.
		Iterator<Share> i = documentCache.values().iterator();
		for (; i.hasNext();){
			Share s = i.next();
			if (!s.clear()) {
				i.remove();
			}
		}
	}
	
	private void clear(OmeaObjectId itemID) {
		Share s = documentCache.get(itemID);
		if (s != null) {
			if (!s.clear()){
				documentCache.remove(itemID);
			}
		}
	}
	
	/**
	 * Only the stored type changes; the tokenizer follows on the next getSharedDocument or
	 * createDocument call. An OmeaException leaves the type unchanged.
	 */
	public void updateTokenizer(OmeaObjectId itemID) {
		Share s = documentCache.get(itemID);
		if (s != null && s.getSharedDocument() != null) {
			try{
				OmeaObject object = context.palio().context().get(itemID, false);
				s.type = (Long) ((SimplePool.Id)context.palio().context().get(object.getReference("object-type")).getId()).getKey();
			}catch(OmeaException e){}
		}
	}
	
	/**
	 * Replaces the live document's text with the content attribute of the object behind the item's
	 * tag reference, then takes the type from the object-type reference's key. Lookup failures are
	 * swallowed; uncached or collected items are skipped.
	 */
	private void reload(OmeaObjectId itemID) {
		Share s = documentCache.get(itemID);
		SyntaxDocument d;
		if (s != null && ( d= s.getSharedDocument())!= null) {
			try{
				OmeaObject object = context.palio().context().get(itemID, false);
				String str = (String)context.palio().context().get(object.getReference("tag")).getAttribute(
				"content");
				Utils.setText(d, str);
				s.type = (Long) ((SimplePool.Id)object.getReference("object-type")).getKey();
			}catch(OmeaException e){}
		}
	}
	
	private void dirty(OmeaObjectId itemID) {
		Share s = documentCache.get(itemID);
		if (s != null && s.dirty() == false) {
			documentCache.remove(itemID);
		}
	}
	
	public void dispose() {
		featuresEditorPreferences.removePreferenceChangeListener(tokenizerUpdater);
		editContext.removeEditContextListener(editHandler);
	}
	
}
