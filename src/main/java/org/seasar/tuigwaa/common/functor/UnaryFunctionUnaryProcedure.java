/*
 * Adapts a one-argument function into a procedure by calling it and discarding its result.
 */
package org.seasar.tuigwaa.common.functor;

public class UnaryFunctionUnaryProcedure implements UnaryProcedure {

    private UnaryFunction ufunction;

    public UnaryFunctionUnaryProcedure(UnaryFunction function) {
        ufunction = function;
    }

    public void run(Object obj) {
        ufunction.evaluate(obj);
    }
}
