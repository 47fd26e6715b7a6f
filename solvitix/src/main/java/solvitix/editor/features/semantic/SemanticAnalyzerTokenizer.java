/*
 * Overlays token types from the document's semantic model onto the line tokens produced by a
 * wrapped tokenizer. For each line, tokenizeLine first asks the wrapped tokenizer for the plain
 * tokens. It then fetches the model for the document stored under the text component's "content"
 * property, and getModelTokenSet paints the model's element types into an inspection set over the
 * line's range. The two sequences are walked side by side, emitting one consecutive run of token
 * lengths in which model types replace plain types wherever a fragment covers the text.
 * getStyleName sends negative token types to an inspection tokenizer and all others to the wrapped
 * one.
 */
package solvitix.editor.features.semantic;

import java.util.Collection;
import java.util.List;

import solvitix.model.inspection.DocumentInspectionsSet;
import solvitix.model.palio.PalioInternalModel;
import solvitix.model.palio.PalioModelElement;

import pl.com.torn.jpalio.lang.highlighting.ParagraphContext;
import pl.com.torn.jpalio.lang.highlighting.tokenizer.InspectionTokenizer;

import torn.editor.syntax.DefaultTokenSet;
import torn.editor.syntax.InspectionSet;
import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;
import torn.editor.syntax.TypedFragment;
import torn.omea.framework.core.OmeaObjectId;

/**
 * This class parses the semantic analyzer (actually Palio) model and
 * calculates syntax token set basing on this model. Then creates final
 * token set calculating the differences between pure token set and the new one
 * so that it will be merged with the pure one.
 */
final class SemanticAnalyzerTokenizer implements Tokenizer<ParagraphContext> {
    /**
     * Produces the plain tokens that model types are laid over; it also supplies style names for
     * non-negative types and the maximum token type.
     */
    private final Tokenizer<ParagraphContext> tokenizer;
    /**
     * Used only by getStyleName, for negative token types.
     */
    private final Tokenizer<ParagraphContext> inspectionTokenizer;
    /**
     * Its documentChangeHandler gives access to the text component and the model generation
     * engine, which are read on every line.
     */
    private final SemanticAnalyzer semanticAnalyzer;

    SemanticAnalyzerTokenizer(Tokenizer<ParagraphContext> tokenizer,
            SemanticAnalyzer semanticAnalyzer) {
        this.tokenizer = tokenizer;
        this.semanticAnalyzer = semanticAnalyzer;
        inspectionTokenizer = new InspectionTokenizer();
    }

    public TokenSet<ParagraphContext> tokenizeLine(ParagraphContext lineContext, char[] text, int offset,
            int length, int absoluteOffset) {
        // Plain token offsets are added to absoluteOffset below so they can be compared with the
        // model fragments, which are queried in document positions.
        TokenSet<ParagraphContext> oldTokenSet = tokenizer.tokenizeLine(lineContext, text, offset, length,
                absoluteOffset);
        DefaultTokenSet<ParagraphContext> newTokenSet = new DefaultTokenSet<>();

        // The returned set carries the wrapped tokenizer's state, so the overlay leaves that state
        // as the wrapped tokenizer produced it.
        newTokenSet.setState(oldTokenSet.getState());

        // The model is looked up on each call by the id in the component's "content" client
        // property; if there is no model, the plain tokens are returned unchanged at the end.
        PalioInternalModel palioInternalModel = semanticAnalyzer.documentChangeHandler
                .getPalioModelGenerationEngine()
                .getInternalModel((OmeaObjectId) semanticAnalyzer.documentChangeHandler.getTextComponent()
                        .getClientProperty("content"));
        if (palioInternalModel != null) {
            InspectionSet modelTokenSet = new DocumentInspectionsSet();

            // The merge keeps one cursor into each sequence. oldTokenStart moves forward inside a
            // token when a fragment splits it, so it can differ from that token's real start.
            int oldTokenIndex = 0;
            int modelTokenIndex = 0;
            int oldTokenStart = oldTokenSet.getTokenStartOffset(oldTokenIndex) + absoluteOffset;
            int oldTokenEnd = oldTokenSet.getTokenEndOffset(oldTokenIndex) + absoluteOffset;
            // An empty plain set gives -1 here; with nothing to overlay, the plain set is
            // returned.
            int lastOldTokenIndex = oldTokenSet.getTokenCount() - 1;
            if (lastOldTokenIndex >= 0) {
                // End of the last plain token in document positions; the model is painted only up
                // to this bound and every fragment is clipped to it.
                int lastEndIndex = oldTokenSet.getTokenEndOffset(lastOldTokenIndex) + absoluteOffset;

                // The top-level call passes type 0, so the line range is first cleared in the
                // fresh set and then painted by the model elements that overlap it.
                getModelTokenSet(modelTokenSet, palioInternalModel.getChildren(), absoluteOffset, lastEndIndex,
                        0);

                List<TypedFragment> modelElements = modelTokenSet.getFragments(absoluteOffset, lastEndIndex);
                int modelTokenStart = 0;
                int modelTokenEnd = 0;

                if (!modelElements.isEmpty()) {
                    // The first fragment is clipped to the line, e.g. a fragment 90..130 on a line
                    // spanning 100..120 becomes 100..120.
                    modelTokenStart = modelElements.get(modelTokenIndex).getStartOffset();
                    modelTokenEnd = modelElements.get(modelTokenIndex).getEndOffset();

                    if (modelTokenEnd > lastEndIndex) {
                        modelTokenEnd = lastEndIndex;
                    }

                    if (modelTokenStart < absoluteOffset) {
                        modelTokenStart = absoluteOffset;
                    }

                    // Each pass emits at most one token and advances the cursors. Example with
                    // plain A 0..10, B 10..20 and fragment M 5..15: the first pass emits 5 of A
                    // and sets oldTokenStart to 5. The second emits 10 of M, skips to B and sets
                    // oldTokenStart to 15. With the fragments used up, the last branch emits 5 of
                    // B, giving A5 M10 B5.
                    while (oldTokenIndex < oldTokenSet.getTokenCount()) {
                        if (modelTokenIndex < modelElements.size()) {
                            if (oldTokenStart < modelTokenStart) {
                                // The plain token ends before the fragment starts, so it is
                                // emitted whole and the next plain token is loaded.
                                if (oldTokenEnd < modelTokenStart) {
                                    // pure token, old token before new one
                                    if (oldTokenEnd - oldTokenStart > 0) {
                                        newTokenSet.safeAddToken(oldTokenEnd - oldTokenStart,
                                                oldTokenSet.getTokenType(oldTokenIndex));
                                    }
                                    if (++oldTokenIndex < oldTokenSet.getTokenCount()) {
                                        oldTokenStart = oldTokenSet.getTokenStartOffset(oldTokenIndex)
                                                + absoluteOffset;
                                        oldTokenEnd = oldTokenSet.getTokenEndOffset(oldTokenIndex)
                                                + absoluteOffset;
                                    }
                                } else {
                                    // The fragment starts inside this plain token, so the part
                                    // before it keeps the plain type and oldTokenStart moves to
                                    // the fragment start, where the next pass handles the overlap.
                                    if (modelTokenEnd < oldTokenEnd) {
                                        // pure token, old token, new token,
                                        // old token
                                        if (modelTokenStart - oldTokenStart > 0) {
                                            newTokenSet.safeAddToken(modelTokenStart - oldTokenStart,
                                                    oldTokenSet.getTokenType(oldTokenIndex));
                                        }
                                        oldTokenStart = modelTokenStart;
                                    } else {// modelTokenEnd == oldTokenEnd ||
                                            // modelTokenEnd > oldTokenEnd
                                        // pure token, new(old) token
                                        if (modelTokenStart - oldTokenStart > 0) {
                                            newTokenSet.safeAddToken(modelTokenStart - oldTokenStart,
                                                    oldTokenSet.getTokenType(oldTokenIndex));
                                        }
                                        oldTokenStart = modelTokenStart;
                                    }
                                }
                            } else { // oldTokenStart >= modelTokenStart
                                // The fragment ends before the current position; its own length is
                                // emitted with its type and the next fragment is loaded and
                                // clipped like the first.
                                if (modelTokenEnd < oldTokenStart) {
                                    // new pure token, new token
                                    if (modelTokenEnd - modelTokenStart > 0) {
                                        newTokenSet.safeAddToken(modelTokenEnd - modelTokenStart,
                                                modelElements.get(modelTokenIndex).getType());
                                    }
                                    if (++modelTokenIndex < modelElements.size()) {
                                        modelTokenStart = modelElements.get(modelTokenIndex).getStartOffset();
                                        modelTokenEnd = modelElements.get(modelTokenIndex).getEndOffset();
                                        // A fragment starting past the line end marks all
                                        // fragments as used, so the next pass emits the remaining
                                        // plain tokens and returns.
                                        if (modelTokenStart > lastEndIndex) {
                                            modelTokenIndex = modelElements.size();
                                            continue;
                                        } else {
                                            if (modelTokenEnd > lastEndIndex) {
                                                modelTokenEnd = lastEndIndex;
                                            }
                                        }

                                    }

                                } else {
                                    // The fragment ends inside the current plain token: the
                                    // fragment is emitted with the model type, and the rest of the
                                    // plain token is left for the next pass from modelTokenEnd.
                                    if (modelTokenEnd < oldTokenEnd) {
                                        // new token, old token
                                        if (modelTokenEnd - modelTokenStart > 0) {
                                            newTokenSet.safeAddToken(modelTokenEnd - modelTokenStart,
                                                    modelElements.get(modelTokenIndex).getType());
                                        }
                                        oldTokenStart = modelTokenEnd;
                                        if (++modelTokenIndex < modelElements.size()) {
                                            modelTokenStart = modelElements.get(modelTokenIndex).getStartOffset();
                                            modelTokenEnd = modelElements.get(modelTokenIndex).getEndOffset();
                                            if (modelTokenStart > lastEndIndex) {
                                                modelTokenIndex = modelElements.size();
                                                continue;
                                            } else {
                                                if (modelTokenEnd > lastEndIndex) {
                                                    modelTokenEnd = lastEndIndex;
                                                }
                                            }

                                        }

                                    } else {// modelTokenEnd == oldTokenEnd ||
                                            // modelTokenEnd > oldTokenEnd
                                        // new token, skip tokens to the modelTokenEnd
                                        if (modelTokenEnd - oldTokenStart > 0) {
                                            // The fragment reaches or passes the end of the
                                            // current plain token, so the model type covers
                                            // everything from oldTokenStart to the fragment end.
                                            newTokenSet.safeAddToken(modelTokenEnd - oldTokenStart,
                                                    modelElements.get(modelTokenIndex).getType());
                                        }

                                        // Skips every plain token that ends before the fragment
                                        // end. The token in which the fragment ends resumes at
                                        // modelTokenEnd, so its covered head is not emitted twice.
                                        do {
                                            if (++oldTokenIndex < oldTokenSet.getTokenCount()) {
                                                oldTokenStart = oldTokenSet.getTokenStartOffset(oldTokenIndex)
                                                        + absoluteOffset;
                                                oldTokenEnd = oldTokenSet.getTokenEndOffset(oldTokenIndex)
                                                        + absoluteOffset;
                                            } else {
                                                break;
                                            }
                                        } while (oldTokenEnd < modelTokenEnd);
                                        oldTokenStart = modelTokenEnd;

                                        if (++modelTokenIndex < modelElements.size()) {
                                            modelTokenStart = modelElements.get(modelTokenIndex).getStartOffset();
                                            modelTokenEnd = modelElements.get(modelTokenIndex).getEndOffset();
                                            if (modelTokenStart > lastEndIndex) {
                                                modelTokenIndex = modelElements.size();
                                                continue;
                                            } else {
                                                if (modelTokenEnd > lastEndIndex) {
                                                    modelTokenEnd = lastEndIndex;
                                                }
                                            }

                                        }

                                    }
                                }
                            }

                        } else { // modelTokenIndex >= modelElements.size()
                            // model tokens consumed
                            while (oldTokenIndex < oldTokenSet.getTokenCount()) {
                                if (oldTokenEnd - oldTokenStart > 0) {
                                    newTokenSet.safeAddToken(oldTokenEnd - oldTokenStart,
                                            oldTokenSet.getTokenType(oldTokenIndex));
                                }
                                if (++oldTokenIndex < oldTokenSet.getTokenCount()) {
                                    oldTokenStart = oldTokenSet.getTokenStartOffset(oldTokenIndex) + absoluteOffset;
                                    oldTokenEnd = oldTokenSet.getTokenEndOffset(oldTokenIndex) + absoluteOffset;
                                }
                            }
                            // exit outer while
                            return newTokenSet;
                        }
                    }

                } else {
                    // No fragment lies in the line range, so the plain set is returned as is.
                    return oldTokenSet;
                }
            } else {// last old token-1<0, nothing to do
                return oldTokenSet;
            }

            // Reached when the plain tokens run out while the loop is still in its fragment
            // branches.
            return newTokenSet;
        }

        return oldTokenSet;
    }

    /**
     * Paints the types of the given elements and their descendants into modelTokenSet. Each call
     * first covers its range with parentType, or clears the range when parentType is 0, then
     * recurses into the overlapping children. Deeper elements are therefore painted after their
     * parents over narrower ranges. Example: parent type 5 over 10..40 with a child of type 7 over
     * 20..25 paints 10..40 as 5 and then 20..25 as 7.
     */
    private void getModelTokenSet(InspectionSet modelTokenSet, Collection<? extends PalioModelElement> elements,
            int startOffset, int endOffset, int parentType) {

        if (elements != null && elements.size() > 0) {
            if (parentType != 0) {
                modelTokenSet.replaceToken(startOffset, endOffset, parentType);
            } else {
                modelTokenSet.deleteTokens(startOffset, endOffset);
            }
            for (final PalioModelElement palioExp : elements) {
                assert palioExp != null : "Error in semantic model - null in child list!";
                // The overlap test is inclusive, so an element that only touches the range at one
                // end is still visited. It is visited with its own full bounds, not the clipped
                // range.
                if (palioExp.getElementStart() <= endOffset && palioExp.getElementEnd() >= startOffset) {
                    getModelTokenSet(modelTokenSet, palioExp.getChildren(), palioExp.getElementStart(),
                            palioExp.getElementEnd(), palioExp.getType());
                }
            }
        } else {
            // A leaf still paints its own range, so elements without children show their type.
            if (parentType != 0) {
                modelTokenSet.replaceToken(startOffset, endOffset, parentType);
            } else {
                modelTokenSet.deleteTokens(startOffset, endOffset);
            }
        }
    }

    public String getStyleName(int tokenType) throws IndexOutOfBoundsException {
        // Negative token types are resolved by the inspection tokenizer; zero and above by the
        // wrapped tokenizer.
        if (tokenType < 0) {
            return inspectionTokenizer.getStyleName(tokenType);
        } else {
            return tokenizer.getStyleName(tokenType);
        }

    }

    public int getMaxTokenType() {
        return tokenizer.getMaxTokenType();
    }

}
