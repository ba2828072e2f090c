/*
 * Tests MethodDecorateInterceptorImpl as Spring AOP advice around a Greeter proxy. For each call,
 * a bound MethodRegister supplies before invokers, an optional delegate that replaces the target,
 * and after functions, and each of them receives the call's arguments. The test register keys
 * these by MethodSignature, which compares name and parameter types, so the same method declared
 * on different classes maps to one key. The calls list records the order in which invokers and the
 * target ran.
 */
package org.seasar.tuigwaa.common.extension.aop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aopalliance.intercept.MethodInvocation;
import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;

public class MethodDecorateInterceptorImplTest {

	public interface Greeter {
		String greet(String name);

		String greet(String name, String title);
	}

	/**
	 * Shared by the target and the invokers so the order of all calls can be checked.
	 */
	private final List<String> calls = new ArrayList<String>();

	/**
	 * Only the one-argument greet records its call; the two-argument overload just answers.
	 */
	private final Greeter target = new Greeter() {
		public String greet(String name) {
			calls.add("target " + name);
			return "hello " + name;
		}

		public String greet(String name, String title) {
			return "hello " + title + " " + name;
		}
	};

	/**
	 * Builds an invoker that records its tag and the arguments, then returns result.
	 */
	private MethodInvoker logging(final String tag, final Object result) {
		return new MethodInvoker() {
			public Object invoke(Object[] args) {
				calls.add(tag + " " + Arrays.asList(args));
				return result;
			}
		};
	}

	/** Keys its invokers by the invoked method's signature. */
	private class SignatureRegister implements MethodRegister {
		/**
		 * Before invokers per signature, run in array order.
		 */
		final Map<MethodSignature, MethodInvoker[]> before = new HashMap<MethodSignature, MethodInvoker[]>();
		/**
		 * At most one delegate per signature; when present it answers instead of the target.
		 */
		final Map<MethodSignature, MethodInvoker> delegate = new HashMap<MethodSignature, MethodInvoker>();
		/**
		 * Raw list; each element is cast to InvokerFunction when the after step runs.
		 */
		final Map<MethodSignature, List> after = new HashMap<MethodSignature, List>();

		public MethodInvoker[] getBeforeMethodInvokers(MethodInvocation invocation) {
			// A missing key gives null, which the interceptor treats as nothing registered, as the
			// two-argument call shows.
			return before.get(new MethodSignature(invocation.getMethod()));
		}

		public MethodInvoker getDelegateMethodInvoker(MethodInvocation invocation) {
			return delegate.get(new MethodSignature(invocation.getMethod()));
		}

		public List getAfterMethodInvokers(MethodInvocation invocation) {
			return after.get(new MethodSignature(invocation.getMethod()));
		}
	}

	private Greeter proxy(MethodDecorateInterceptorImpl interceptor) {
		// Proxies this target instance, adds Greeter so the proxy can be cast to it, and uses the
		// interceptor as its only advice.
		ProxyFactory factory = new ProxyFactory(target);
		factory.addInterface(Greeter.class);
		factory.addAdvice(interceptor);
		return (Greeter) factory.getProxy();
	}

	private static MethodSignature signature(Class<?> type, Class<?>... params) throws Exception {
		// Looks up the public greet overload with the given parameter types on the given class.
		return new MethodSignature(type.getMethod("greet", params));
	}

	@Test
	public void registeredInvokersDecorateTheCall() throws Exception {
		MethodDecorateInterceptorImpl interceptor = new MethodDecorateInterceptorImpl();
		Greeter greeter = proxy(interceptor);
		SignatureRegister register = new SignatureRegister();
		MethodSignature greet = signature(Greeter.class, String.class);
		// The before results "x" and "y" are dropped; the call still returns the target's value.
		register.before.put(greet, new MethodInvoker[] { logging("before1", "x"), logging("before2", "y") });
		register.after.put(greet, Arrays.asList(new InvokerFunction() {
			public Object evaluate(Object[] args) {
				calls.add("after " + Arrays.asList(args));
				return "ignored";
			}
		}));
		// Bound after the proxy was built and still in effect, since the register is consulted on
		// each call.
		interceptor.bindRegister(register);

		// Before invokers run in array order, then the target, then the after functions; the after
		// result "ignored" is dropped as well.
		assertEquals("hello bob", greeter.greet("bob"));
		assertEquals(Arrays.asList("before1 [bob]", "before2 [bob]", "target bob", "after [bob]"), calls);

		calls.clear();
		// With a delegate the target is skipped, and the delegate's return value becomes the
		// call's result.
		register.delegate.put(greet, logging("delegate", "replaced"));
		assertEquals("replaced", greeter.greet("amy"));
		assertEquals(Arrays.asList("before1 [amy]", "before2 [amy]", "delegate [amy]", "after [amy]"), calls);
		// the other overload has its own signature and nothing registered
		assertEquals("hello dr amy", greeter.greet("amy", "dr"));
	}

	@Test
	public void withoutRegisterTheTargetAnswers() {
		assertEquals("hello bob", proxy(new MethodDecorateInterceptorImpl()).greet("bob"));
		// Without a register the call goes straight to the target.
		assertEquals(Arrays.asList("target bob"), calls);
	}

	@Test
	public void signaturesCompareNameAndParameterTypes() throws Exception {
		MethodSignature onInterface = signature(Greeter.class, String.class);
		// The anonymous target class declares greet itself, yet its signature equals the
		// interface's, hash code included.
		MethodSignature onTarget = signature(target.getClass(), String.class);
		assertEquals(onInterface, onTarget);
		assertEquals(onInterface.hashCode(), onTarget.hashCode());
		assertFalse(onInterface.equals(signature(Greeter.class, String.class, String.class)));
		assertFalse(onInterface.equals(new MethodSignature(Object.class.getMethod("toString"))));
		// equals accepts null and answers false.
		assertFalse(onInterface.equals(null));
	}

	@Test(expected = ClassCastException.class)
	public void afterListMustHoldInvokerFunctions() throws Exception {
		MethodDecorateInterceptorImpl interceptor = new MethodDecorateInterceptorImpl();
		SignatureRegister register = new SignatureRegister();
		// A MethodInvoker that is not an InvokerFunction fails the cast in the after step.
		register.after.put(signature(Greeter.class, String.class), Arrays.asList(logging("wrong", null)));
		interceptor.bindRegister(register);
		proxy(interceptor).greet("bob");
	}
}
