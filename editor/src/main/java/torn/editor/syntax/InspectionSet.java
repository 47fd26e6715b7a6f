package torn.editor.syntax;

import java.util.List;

/**
 * An interface that describes an inspection set. This can be used to decorate the document with underlines.
 */
public interface InspectionSet {
    /** Constant that can be interpreted as "green". */
    public static final int GREEN = 1;

    /** Constant that can be interpreted as "yellow". */
    public static final int YELLOW = 2;

    /** Constant that can be interpreted as "red". */
    public static final int RED = 3;

    /** Constant that can be interpreted as "gray". */
    public static final int GRAY = 4;

    /** Constant that can be interpreted as "purple". */
    public static final int PURPLE = 5;

    /**
     * Clear old tokens and replace there instances by one token (with defined type) for interval (offset, end)
     *
     * @param offset
     *            - an offset of interval for replacing tokens
     * @param end
     *            - the end offset of interval for replacing tokens
     * @param tokenType
     *            - a type of the new token
     */
    abstract public void replaceToken(int offset, int end, int tokenType);

    /**
     * Clear old tokens for interval (offset, end)
     *
     * @param offset
     *            - an offset of interval for replacing tokens
     * @param end
     *            - the end offset of interval for replacing tokens
     */
    abstract public void deleteTokens(int offset, int end);

    /**
     * Build list of token fragments for defined line.
     *
     * @param offset
     *            - an offset of line
     * @param end
     *            - the end offset of line
     */
    abstract public List<TypedFragment> getFragments(int offset, int end);

    /**
     * Update TokenSet after insertion
     *
     * @param offset
     *            - an offset of insertion
     * @param length
     *            - a length of insertion
     */
    abstract public void updateAfterInsert(int offset, int length);

    /**
     * Update TokenSet after removing
     *
     * @param offset
     *            - an offset of removing
     * @param length
     *            - a length of removing
     */
    abstract public void updateAfterRemove(int offset, int length);
}
