/*
 * Declares a no-argument test that returns a boolean.
 */
package org.seasar.tuigwaa.common.functor;

public interface Predicate {

    public boolean test();

}
