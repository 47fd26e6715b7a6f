// Stand-in for the Palio language library's message resolver for the parser's exceptions.
package pl.com.torn.jpalio.grammar;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.MismatchedTokenException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;

public class PalioRecognitionExceptionResolver {
    public static String getExceptionMessage(RecognitionException e) {
        if (e instanceof MismatchedTokenException) {
            String expected = "'" + (char) ((MismatchedTokenException) e).expecting + "'";
            return e.c == CharStream.EOF ? "missing " + expected + " at end of text" : "expected " + expected + " but found '" + (char) e.c + "'";
        }
        if (e instanceof NoViableAltException) {
            return "unexpected '" + (char) e.c + "'";
        }
        return "syntax error";
    }
}
