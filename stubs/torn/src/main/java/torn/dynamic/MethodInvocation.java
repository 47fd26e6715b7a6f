// Stand-in for the torn library's MethodInvocation: calls a public method by name through reflection.
package torn.dynamic;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import torn.util.Function;

public class MethodInvocation extends Function {
    private final Object target;
    private final String methodName;
    private final Object[] args;

    public MethodInvocation(Object target, String methodName, Object[] args) {
        super(args == null ? 0 : args.length);
        this.target = target;
        this.methodName = methodName;
        this.args = args == null ? new Object[0] : args;
    }

    public Object invoke() {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(target, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    throw new IllegalStateException(cause);
                }
            }
        }
        throw new IllegalArgumentException("No method " + methodName + " with " + args.length + " arguments in " + target.getClass());
    }
}
