package org.seasar.tuigwaa.common.extension;

import org.seasar.tuigwaa.common.functor.UnaryFunction;

/**
 * A UnaryFunction that dispatches evaluate to the registered function whose parameter type is
 * exactly the argument's runtime class, using its own MethodContainer.
 */
public class UnaryFunctionVisitor<E, F> implements UnaryFunction<E, F> {
	private MethodContainer container = new MethodContainer();

	public <G, H> void setFunction(UnaryFunction<G, H> func) {
		container.setFunction(func);
	}

	@Override
	public E evaluate(F obj) {
		return container.evaluate(obj);
	}
}
