/*
 * Declares a one-argument function from type G to type F.
 */
package org.seasar.tuigwaa.common.functor;

public interface UnaryFunction<F, G> {

    public F evaluate(G obj);

}
