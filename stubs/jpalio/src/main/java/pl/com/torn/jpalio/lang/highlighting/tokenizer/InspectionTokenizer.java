// Stand-in for the Palio language library's InspectionTokenizer: names the styles of the
// negative token types that inspections give.
package pl.com.torn.jpalio.lang.highlighting.tokenizer;

public class InspectionTokenizer extends EmptyTokenizer {
    public static final int INFORMATIVE = -1;

    public String getStyleName(int token) throws IndexOutOfBoundsException {
        if (token == INFORMATIVE) {
            return "InspectionInformative";
        }
        return super.getStyleName(token);
    }
}
