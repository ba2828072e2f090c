/*
 * Adapts a one-argument function to the two-argument interface by passing the first argument
 * through and ignoring the second.
 */
package org.seasar.tuigwaa.common.functor;

/**
 * UnaryFunctionを第2引数を無視するBinaryFunctionとして扱うクラスです。
 *
 */
public class BinaryUnaryFunction implements BinaryFunction {

    private UnaryFunction function;

    public BinaryUnaryFunction(UnaryFunction f) {
        function = f;
    }

    public Object evaluate(Object arg1, Object arg2) {
        return function.evaluate(arg1);
    }
}
