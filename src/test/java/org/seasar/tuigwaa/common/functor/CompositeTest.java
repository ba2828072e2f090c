/*
 * Tests the composite functors. Function composites apply their parts as mathematical composition,
 * the last part first. The binary composite feeds each result back in as the first argument and
 * passes the second unchanged. BinaryUnaryFunction drops its second argument, and a composite
 * procedure runs its parts in the order added. Empty composites return the first argument; a null
 * part is skipped by the binary composite but fails in the unary one.
 */
package org.seasar.tuigwaa.common.functor;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CompositeTest {

	private static UnaryFunction<String, String> append(final String suffix) {
		return new UnaryFunction<String, String>() {
			public String evaluate(String obj) {
				return obj + suffix;
			}
		};
	}

	private static BinaryFunction<String, String, String> join(final String tag) {
		return new BinaryFunction<String, String, String>() {
			public String evaluate(String arg1, String arg2) {
				return tag + "(" + arg1 + "," + arg2 + ")";
			}
		};
	}

	@Test
	public void compositesRunTheirParts() {
		// The last part runs first: "x" plus "g" gives "xg", then plus "f" gives "xgf".
		assertEquals("xgf", new CompositeUnaryFunction<String>(append("f"), append("g")).evaluate("x"));
		// g runs first to give "g(a,b)", and f then gets that result and the original "b".
		assertEquals("f(g(a,b),b)", new CompositeBinaryFunction(join("f"), join("g")).evaluate("a", "b"));
		assertEquals("x1", new BinaryUnaryFunction(append("1")).evaluate("x", "ignored"));

		final List<String> seen = new ArrayList<String>();
		UnaryProcedure<String> record = new UnaryProcedure<String>() {
			public void run(String obj) {
				seen.add(obj);
			}
		};
		// add returns the composite, so the call chains into run; record runs before the added
		// part.
		new CompositeUnaryProcedure<String>(record).add(new UnaryFunctionUnaryProcedure(
				new UnaryFunction<Object, String>() {
					public Object evaluate(String obj) {
						seen.add(obj.toUpperCase());
						return null;
					}
				})).run("p");
		assertEquals(Arrays.asList("p", "P"), seen);
	}

	@Test
	public void emptyCompositesAndNullParts() {
		// With no parts the input passes through unchanged.
		assertEquals("x", new CompositeUnaryFunction<String>().evaluate("x"));
		// An empty binary composite returns its first argument.
		assertEquals("a", new CompositeBinaryFunction().evaluate("a", "b"));
		// of returns the composite for chaining; the null part is skipped and only f applies.
		assertEquals("f(a,b)", new CompositeBinaryFunction().of(join("f")).of(null).evaluate("a", "b"));
		new CompositeUnaryProcedure<String>().run("nothing");
	}

	@Test(expected = NullPointerException.class)
	public void nullUnaryPartFails() {
		// The unary composite does not skip a null part.
		new CompositeUnaryFunction<String>().of(null).evaluate("x");
	}
}
