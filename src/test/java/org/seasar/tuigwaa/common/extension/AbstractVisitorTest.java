/*
 * Tests AbstractVisitor dispatch. A subclass's public visit overloads are found by the argument's
 * class, and functors registered with def join them, keyed by an exact class. An unsupported class
 * gives null, and an exception thrown in a handler reaches the caller wrapped in an
 * IllegalArgumentException.
 */
package org.seasar.tuigwaa.common.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.seasar.tuigwaa.common.functor.BinaryFunction;
import org.seasar.tuigwaa.common.functor.BinaryProcedure;

public class AbstractVisitorTest {

	public static class PrintVisitor extends AbstractVisitor {
		/**
		 * Handler for String arguments; returns the object followed by the context.
		 */
		public String visit(String obj, Object context) {
			return obj + context;
		}

		public String visit(Integer obj, Object context) {
			// Throws so that the wrapping of handler failures can be observed.
			throw new IllegalStateException("no integers");
		}
	}

	@Test
	public void visitMethodsAndDefinedFunctorsAreDispatched() {
		AbstractVisitor visitor = new PrintVisitor();
		assertEquals("a!", visitor.visit("a", "!"));
		assertTrue(visitor.isSupported("a"));
		// Long has no visit overload and nothing is registered for it yet.
		assertFalse(visitor.isSupported(1L));

		// Registered without a class; the call below shows it is found for Long arguments.
		visitor.def(new BinaryFunction<String, Long, String>() {
			public String evaluate(Long obj, String context) {
				return context + obj;
			}
		});
		assertEquals("#7", visitor.visit(7L, "#"));

		final List<Object> seen = new ArrayList<Object>();
		// A procedure returns nothing, so visit gives null after running it.
		visitor.def(Double.class, new BinaryProcedure<Double, String>() {
			public void run(Double obj, String context) {
				seen.add(obj);
			}
		});
		assertNull(visitor.visit(1.5, "x"));
		assertEquals(1.5, seen.get(0));
	}

	@Test
	public void onlyTheExactClassIsVisited() {
		AbstractVisitor visitor = new AbstractVisitor();
		visitor.def(Number.class, new BinaryFunction<String, Number, Object>() {
			public String evaluate(Number obj, Object context) {
				return "number";
			}
		});
		// Integer is not Number: the lookup uses the exact runtime class, so the Number handler
		// never matches.
		assertFalse(visitor.isSupported(1));
		assertNull(visitor.visit(1, null));
	}

	@Test
	public void handlerFailureIsWrapped() {
		try {
			((Visitor) new PrintVisitor()).visit(1, null);
		} catch (IllegalArgumentException e) {
			// The handler's own exception sits two causes below the IllegalArgumentException.
			assertEquals("no integers", e.getCause().getCause().getMessage());
			return;
		}
		// Reached only if visit returned normally.
		throw new AssertionError("no exception");
	}
}
