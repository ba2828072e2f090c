/*
 * Attaches named values and type-dispatched behaviour to an object. Constants and extension fields
 * live in two separate FieldContainers with the same API. Unscoped run and evaluate delegate to a
 * MethodContainer that picks a functor by the argument's exact class. Scoped run and evaluate look
 * up a single functor by a string key, and an enum scope is first turned into such a key. accept
 * prefers a visitor when it supports this object and otherwise evaluates the context through the
 * unscoped functions.
 */
package org.seasar.tuigwaa.common.extension;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.seasar.tuigwaa.common.functor.CompositeUnaryProcedure;
import org.seasar.tuigwaa.common.functor.UnaryFunction;
import org.seasar.tuigwaa.common.functor.UnaryProcedure;

@SuppressWarnings("unchecked")
public class ExtensionClass {
	/**
	 * Constants and extension fields are kept apart, so the same name can hold different values in
	 * each.
	 */
	private FieldContainer constants = new FieldContainer();
	private FieldContainer extensionFields = new FieldContainer();
	private MethodContainer extensionMethods = new MethodContainer();

	/**
	 * Scoped functors are keyed by plain strings, so a string scope and an enum scope share
	 * entries only when the string equals the key enumToString builds.
	 */
	private Map<String, UnaryFunction> extensionScopedFunction = new ConcurrentHashMap();
	private Map<String, UnaryProcedure> extensionScopedProcedure = new ConcurrentHashMap();

	public <F> void run(F obj) {
		// A null object is ignored silently instead of being dispatched.
		if (obj == null) {
			return;
		}
		// The notice only goes to standard output and does not stop the dispatch below.
		if (!extensionMethods.existProcedure(obj.getClass())) {
			System.out.println(this + "doesn't support for " + obj);
		}
		extensionMethods.run(obj);
	}

	public <F> void run(Enum scope, F obj) {
		String name = enumToString(scope);
		run(name, obj);
	}

	public <F> void run(String scope, F obj) {
		UnaryProcedure p = extensionScopedProcedure.get(scope);
		// An unknown scope is a silent no-op; evaluate with an unknown scope likewise returns
		// null.
		if (p == null) {
			return;
		}
		p.run(obj);
	}

	public <F, G> F evaluate(G obj) {
		return extensionMethods.evaluate(obj);
	}

	public <F, G> F evaluate(Enum scope, G obj) {
		String name = enumToString(scope);
		return evaluate(name, obj);
	}

	public <F, G> F evaluate(String scope, G obj) {
		UnaryFunction f = extensionScopedFunction.get(scope);
		if (f == null) {
			return null;
		}
		return (F) f.evaluate(obj);
	}

	public <F> void setProcedure(UnaryProcedure<F> newHandler) {
		extensionMethods.setProcedure(newHandler);
	}

	public <F> void setProcedure(String scope, UnaryProcedure<F> newHandler) {
		extensionScopedProcedure.put(scope, newHandler);
	}

	public <F> void setProcedure(Enum scope, UnaryProcedure<F> newHandler) {
		setProcedure(enumToString(scope), newHandler);
	}

	public <F> void addProcedure(UnaryProcedure<F> newHandler) {
		extensionMethods.addProcedure(newHandler);
	}

	public <F> void addProcedure(String scope, UnaryProcedure<F> newHandler) {
		UnaryProcedure p = extensionScopedProcedure.get(scope);
		if (p == null) {
			setProcedure(scope, newHandler);
			return;
		}

		// The new handler is passed first and the existing one second, the opposite argument order
		// from MethodContainer.addProcedure.
		setProcedure(scope, new CompositeUnaryProcedure(newHandler, p));
	}

	public <F> void addProcedure(Enum scope, UnaryProcedure<F> newHandler) {
		addProcedure(enumToString(scope), newHandler);
	}

	public <F, G> void setFunction(UnaryFunction<F, G> func) {
		extensionMethods.setFunction(func);
	}

	public <F, G> void setFunction(Enum scope, UnaryFunction<F, G> func) {
		setFunction(enumToString(scope), func);
	}

	public <F, G> void setFunction(String scope, UnaryFunction<F, G> func) {
		extensionScopedFunction.put(scope, func);
	}

	// constant
	public void setConstant(String name, Object obj) {
		constants.set(name, obj);
	}

	public <F> F getConstant(String name) {
		return constants.<F> get(name);
	}

	public <F> F getConstant(Class<F> clazz) {
		return constants.<F> get(clazz);
	}

	public void setConstant(Enum enm) {
		// The enum is stored under its declaring class name, so getConstant(Class) with that enum
		// class retrieves it, and a second constant of the same enum replaces the first.
		constants.set(enm);
	}

	public boolean getConstantBoolean(String name) {
		return constants.getBoolean(name);
	}

	public int getConstantInt(String name) {
		return constants.getInt(name);
	}

	public long getConstantLong(String name) {
		return constants.getLong(name);
	}

	public double getConstantDouble(String name) {
		return constants.getDouble(name);
	}

	public float getConstantFloat(String name) {
		return constants.getFloat(name);
	}

	// extensionField
	public <F> F get(String name) {
		return extensionFields.<F> get(name);
	}

	public void set(String name, Object obj) {
		extensionFields.set(name, obj);
	}

	public <F> F get(Class<F> clazz) {
		return extensionFields.<F> get(clazz);
	}

	public void set(Enum enm) {
		extensionFields.set(enm);
	}

	public boolean getBoolean(String name) {
		return extensionFields.getBoolean(name);
	}

	public int getInt(String name) {
		return extensionFields.getInt(name);
	}

	public long getLong(String name) {
		return extensionFields.getLong(name);
	}

	public double getDouble(String name) {
		return extensionFields.getDouble(name);
	}

	public float getFloat(String name) {
		return extensionFields.getFloat(name);
	}

	public Set<String> getExtensionFieldSet() {
		return extensionFields.getKeySet();
	}

	public <F, G> F accept(Visitor visitor, G context) {
		// The visitor is asked about this object's class, not the context's; when it declines,
		// evaluate dispatches on the context's runtime class instead.
		if (visitor.isSupported(this)) {
			return visitor.visit(this, context);
		} else {
			return evaluate(context);
		}
	}

	// privates
	private String enumToString(Enum enm) {
		// For example, constant FOO of enum class a.B gives the key a.B#FOO.
		return enm.getDeclaringClass().getName() + "#" + enm.name();
	}

	protected ExtensionClass doGetClone() {
		try {
			// Needs a public no-argument constructor on the runtime class; on reflection failure
			// the stack trace is printed and null is returned.
			ExtensionClass clone = (ExtensionClass) this.getClass()
					.newInstance();
			// The clone receives the same container objects, not copies, so a value set through
			// either object is visible to both, while its functors and scoped maps start empty.
			clone.constants = constants;
			clone.extensionFields = extensionFields;
			return clone;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}
}
