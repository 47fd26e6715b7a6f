// Stand-in for the torn library's Function: a callable of a fixed arity.
package torn.util;

public abstract class Function {
    private final int arity;

    public Function(int arity) {
        this.arity = arity;
    }

    public abstract Object invoke();
}
