/*
 * Dispatches a visit to a handler chosen by the exact runtime class of the visited object.
 * Handlers are either two-argument visit methods declared on the concrete subclass, keyed by their
 * first parameter type, or functor objects registered through def. A later registration for the
 * same class replaces the earlier one. visit passes the object and context to the handler and
 * returns its result, or null when the handler is a procedure or nothing is registered.
 */
package org.seasar.tuigwaa.common.extension;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.seasar.tuigwaa.common.functor.BinaryFunction;
import org.seasar.tuigwaa.common.functor.BinaryProcedure;

public class AbstractVisitor implements Visitor {
	private Map<Class, Object> map = new HashMap<>();

	public AbstractVisitor() {
		// getClass() is the runtime subclass, and getDeclaredMethods leaves out inherited methods,
		// so only visit methods written on that subclass itself are found.
		for (Method method : getClass().getDeclaredMethods()) {
			if (method.getName().equals("visit")) {
				if (method.getParameterTypes().length == 2) {
					Class clazz = method.getParameterTypes()[0];
					map.put(clazz, method);
				}
			}
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <F, G, H> F visit(G obj, H context) {
		// Lookup is by exact class: an instance of a subclass of a registered type finds nothing
		// and visit returns null.
		Object function = map.get(obj.getClass());
		if (Method.class.isInstance(function)) {
			Method m = (Method) function;
			// Every reflective failure, including an exception thrown inside the handler itself
			// (InvocationTargetException), surfaces as IllegalArgumentException wrapping the
			// cause.
			try {
				return (F) m.invoke(this, obj, context);
			} catch (IllegalArgumentException e) {
				throw new IllegalArgumentException(e);
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException(e);
			} catch (InvocationTargetException e) {
				throw new IllegalArgumentException(e);
			}
		} else if (BinaryFunction.class.isInstance(function)) {
			@SuppressWarnings("rawtypes")
			BinaryFunction<F, G, H> f = (BinaryFunction) function;
			return f.evaluate(obj, context);
		} else if (BinaryProcedure.class.isInstance(function)) {
			@SuppressWarnings("rawtypes")
			BinaryProcedure<G, H> f = (BinaryProcedure) function;
			f.run(obj, context);
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	public void def(Class clazz, BinaryFunction f) {
		map.put(clazz, f);
	}

	@SuppressWarnings("rawtypes")
	public void def(Class clazz, BinaryProcedure f) {
		map.put(clazz, f);
	}

	@SuppressWarnings("rawtypes")
	public <F, G, H> void def(BinaryFunction<F, G, H> f) {
		// The key is the first parameter type of whichever evaluate method the reflection scan
		// returns first.
		for (Method method : f.getClass().getDeclaredMethods()) {
			if (method.getName().equals("evaluate")) {
				Class clazz = method.getParameterTypes()[0];
				map.put(clazz, f);
				break;
			}

		}
	}

	@Override
	public <G> boolean isSupported(G obj) {
		return map.containsKey(obj.getClass());
	}
}
