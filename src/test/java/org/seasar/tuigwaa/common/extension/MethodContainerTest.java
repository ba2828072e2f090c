/*
 * Tests single-argument dispatch in UnaryFunctionVisitor and MethodContainer. Each function or
 * procedure is stored under the class of its parameter and found again by the argument's exact
 * runtime class. A second registration for the same class replaces the first. An argument whose
 * own class has no handler fails, even when its superclass has one.
 */
package org.seasar.tuigwaa.common.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.seasar.tuigwaa.common.functor.UnaryFunction;
import org.seasar.tuigwaa.common.functor.UnaryProcedure;

public class MethodContainerTest {

	@Test
	public void functorsAreDispatchedByTheArgumentClass() {
		UnaryFunctionVisitor<String, Object> visitor = new UnaryFunctionVisitor<String, Object>();
		// The class comes from the functor's parameter type, so the Integer and String handlers
		// coexist.
		visitor.setFunction(new UnaryFunction<String, Integer>() {
			public String evaluate(Integer obj) {
				return "int " + obj;
			}
		});
		visitor.setFunction(new UnaryFunction<String, String>() {
			public String evaluate(String obj) {
				return "string " + obj;
			}
		});
		assertEquals("int 1", visitor.evaluate(1));
		assertEquals("string a", visitor.evaluate("a"));

		final List<Object> seen = new ArrayList<Object>();
		MethodContainer container = new MethodContainer();
		container.setProcedure(new UnaryProcedure<Long>() {
			public void run(Long obj) {
				seen.add(obj);
			}
		});
		// existProcedure checks the exact class only.
		assertTrue(container.existProcedure(Long.class));
		assertFalse(container.existProcedure(Integer.class));
		container.run(5L);
		assertEquals(Arrays.asList((Object) 5L), seen);
	}

	@Test(expected = NullPointerException.class)
	public void subclassHasNoHandlerOfItsSuperclass() {
		MethodContainer container = new MethodContainer();
		container.setFunction(new UnaryFunction<String, Number>() {
			public String evaluate(Number obj) {
				return "number";
			}
		});
		// Integer finds no handler although Number has one, so the call ends in the expected
		// NullPointerException.
		container.evaluate(1);
	}

	@Test
	public void replacedHandlerIsTheOnlyOneThatRuns() {
		final List<String> seen = new ArrayList<String>();
		MethodContainer container = new MethodContainer();
		// Both procedures take String, so the second replaces the first instead of being added.
		for (final String tag : new String[] { "a", "b" }) {
			container.setProcedure(new UnaryProcedure<String>() {
				public void run(String obj) {
					seen.add(tag);
				}
			});
		}
		container.run("x");
		assertEquals(Arrays.asList("b"), seen);
	}
}
