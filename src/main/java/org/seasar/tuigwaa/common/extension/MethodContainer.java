/*
 * Stores unary functors in a HashMap keyed by a FunctorSignature made of the method kind and its
 * parameter types. On registration the signature comes from reflecting on the functor's class for
 * its declared run or evaluate method. On dispatch it is built from the argument's runtime class.
 * A call therefore reaches only a functor whose parameter type is exactly that class. set replaces
 * an entry, and addProcedure chains a new procedure behind the current one.
 */
package org.seasar.tuigwaa.common.extension;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.seasar.tuigwaa.common.functor.CompositeUnaryProcedure;
import org.seasar.tuigwaa.common.functor.UnaryFunction;
import org.seasar.tuigwaa.common.functor.UnaryProcedure;

@SuppressWarnings("unchecked")
public class MethodContainer {
	public enum MethodName {
		test, evaluate, run
	}

	private Log log = LogFactory.getLog(this.getClass());
	private Map<FunctorSignature, Object> handlerMap = new HashMap<FunctorSignature, Object>();

	public boolean existProcedure(Class clazz) {
		if (getProcedure(clazz) != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 引数のクラスに対して登録されたProcedureを実行する。
	 *
	 * @param obj
	 */
	public <F> void run(F obj) {
		// getProcedure yields null when nothing is registered for the exact class, and this call
		// then throws NullPointerException.
		getProcedure(obj.getClass()).run(obj);
	}

	/**
	 * 引数のクラスに対して登録されたFunctionを実行し、その結果を返す。
	 *
	 * @param obj
	 * @return
	 */
	public <F, G> F evaluate(G obj) {

		// A one-element array holding the runtime class must equal the array getSignature derived;
		// for example, a function declaring evaluate(String) is keyed (evaluate, [String]), and
		// evaluate("x") builds the same key.
		FunctorSignature sig = new FunctorSignature(MethodName.evaluate,
				obj.getClass());

		return (F) getFunction(sig).evaluate(obj);
	}

	/**
	 * ローカル変数ファンクターのセットメソッド
	 *
	 * @param func
	 */
	public <F, G> void setFunction(UnaryFunction<F, G> func) {
		Class funcClass = func.getClass();
		// Replaces any function with the same signature and only logs that one existed.
		FunctorSignature sig = getSignature(MethodName.evaluate, funcClass);
		doSetFunctor(sig, func);
	}

	/**
	 * ローカル変数ファンクターのセットメソッド
	 *
	 * @param newHandler
	 */
	public <F> void setProcedure(UnaryProcedure<F> newHandler) {
		FunctorSignature sig = getSignature(MethodName.run, newHandler
				.getClass());
		doSetFunctor(sig, newHandler);
	}

	/**
	 * ローカル変数ファンクターのセットメソッド HandlerよりもとHandlerの方が、先に動く。
	 *
	 * @param newHandler
	 */
	public <F> void addProcedure(UnaryProcedure<F> newHandler) {

		FunctorSignature sig = getSignature(MethodName.run, newHandler
				.getClass());
		// The current procedure goes first in the composite, matching the note that the earlier
		// handler runs first.
		UnaryProcedure<F> curHandler = getProcedure(sig);
		if (curHandler != null) {
			newHandler = new CompositeUnaryProcedure(curHandler, newHandler);
		}
		putFunctor(sig, newHandler);
	}

	/**
	 * ローカル変数ファンクターのゲットメソッド
	 *
	 * @param clazz
	 */
	private <F> UnaryProcedure<F> getProcedure(Class clazz) {
		FunctorSignature sig = new FunctorSignature(MethodName.run, clazz);
		return getProcedure(sig);
	}

	private <F> UnaryProcedure<F> getProcedure(FunctorSignature sig) {
		return (UnaryProcedure<F>) getFunctor(sig);
	}

	/**
	 * ローカル変数ファンクターのゲットメソッド
	 *
	 */
	private <F, G> UnaryFunction<F, G> getFunction(FunctorSignature sig) {
		return (UnaryFunction<F, G>) getFunctor(sig);
	}

	/**
	 * ローカル変数ファンクターのゲットメソッド
	 *
	 */
	public Object getFunctor(FunctorSignature sig) {
		return handlerMap.get(sig);
	}

	/**
	 * ローカル変数ファンクターのセットメソッド
	 *
	 * @param sig
	 * @param newFunctor
	 */
	private void doSetFunctor(FunctorSignature sig, Object newFunctor) {
		Object curFunctor = getFunctor(sig);
		if (curFunctor != null) {
			log.info("hander already set");
		}
		putFunctor(sig, newFunctor);
	}

	/**
	 * ローカル変数ファンクターのputメソッド
	 *
	 * @param sig
	 * @param functor
	 */
	private void putFunctor(FunctorSignature sig, Object functor) {
		handlerMap.put(sig, functor);
	}

	/**
	 * シグネチャ算出メソッド
	 *
	 * @param methodName
	 * @param handlerClass
	 * @return
	 */
	private FunctorSignature getSignature(MethodName methodName,
			Class handlerClass) {
		// When no suitable method is found, the signature carries a null type array, which no
		// class-based lookup will match.
		Class[] parameterTypes = null;
		// パラメータ取得
		for (Method method : handlerClass.getDeclaredMethods()) {
			if (method.getName().equals(methodName.name())) {
				// Skipping a variant that takes Object makes a functor overriding with a specific
				// type keyed by that type; a functor declared only for Object gets no parameter
				// types.
				if (method.getParameterTypes()[0].equals(Object.class))
					continue;
				parameterTypes = method.getParameterTypes();
				break;
			}
		}
		return new FunctorSignature(methodName, parameterTypes);
	}

	/**
	 * Equality and hash code compare both fields by reflection, with arrays compared element by
	 * element, so separately built signatures with the same kind and types match as HashMap keys.
	 */
	static class FunctorSignature {
		@SuppressWarnings("unused")
		private MethodName method;
		@SuppressWarnings("unused")
		private Class[] paramTypes;

		public FunctorSignature(MethodName methodName, Class clazz) {
			this(methodName, new Class[] { clazz });
		}

		public FunctorSignature(MethodName methodName, Class[] paramTypes) {
			this.method = methodName;
			this.paramTypes = paramTypes;
		}

		public Class[] getParamTypes() {
			return paramTypes;
		}

		public MethodName getMethod() {
			return method;
		}

		@Override
		public boolean equals(Object obj) {
			return EqualsBuilder.reflectionEquals(obj, this);
		}

		@Override
		public int hashCode() {
			return HashCodeBuilder.reflectionHashCode(17, 37, this);
		}
	}
}
