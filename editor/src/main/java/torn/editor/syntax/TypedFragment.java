package torn.editor.syntax;

import torn.editor.common.Fragment;

/**
 * A text fragment tagged with an integer type.
 */
public class TypedFragment extends Fragment {
    private final int type;

    /**
     * creates a fragment of specific type at a certain interval
     * @param _begin is the begin position of the fragment
     * @param _end is the end position of the fragment, exclusive: [a,b[
     * @param _type is any of the user-defined type constants
     */
    public TypedFragment(int _begin, int _end, int _type) {
        // The base class stores start and length, so the exclusive end is turned into a length,
        // e.g. [4,9[ gives length 5.
        super(_begin, _end-_begin);
        type = _type;
    }


    /**
     * @return the type of this fragment
     */
    public int getType() {
        return type;
    }

    
}
