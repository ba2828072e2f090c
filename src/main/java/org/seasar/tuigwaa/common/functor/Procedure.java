/*
 * Declares a no-argument action that returns a boolean result.
 */
package org.seasar.tuigwaa.common.functor;

public interface Procedure {

    public boolean run();

}
