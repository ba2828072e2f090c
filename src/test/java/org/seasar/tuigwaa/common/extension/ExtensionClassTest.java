/*
 * Exercises ExtensionClass as a store of named fields and constants, plus procedures and functions
 * that run either by the argument's class or by a named scope. Enum values stored without a name
 * are found by their enum class, and enum constants can also serve as scopes. Typed getters read
 * absent entries as zero or false. A clone shares the field and constant stores but keeps none of
 * the handlers. The log field records each procedure call as tag:argument for the order checks.
 */
package org.seasar.tuigwaa.common.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.seasar.tuigwaa.common.functor.BinaryFunction;
import org.seasar.tuigwaa.common.functor.UnaryFunction;
import org.seasar.tuigwaa.common.functor.UnaryProcedure;

public class ExtensionClassTest {

	enum Color {
		RED, BLUE
	}

	/**
	 * Starts empty in each test because JUnit creates a new instance for every test method.
	 */
	private final List<String> log = new ArrayList<String>();

	/**
	 * Builds a procedure that appends tag:argument to log.
	 */
	private UnaryProcedure<String> logging(final String tag) {
		return new UnaryProcedure<String>() {
			public void run(String obj) {
				log.add(tag + ":" + obj);
			}
		};
	}

	/**
	 * Gives a string's length; used both for class dispatch and under an enum scope.
	 */
	private static final UnaryFunction<Integer, String> LENGTH = new UnaryFunction<Integer, String>() {
		public Integer evaluate(String obj) {
			return obj.length();
		}
	};

	@Test
	public void extensionHoldsFieldsConstantsAndHandlers() {
		ExtensionClass ext = new ExtensionClass();
		ext.set("count", 3);
		// Stored without a name, the value is found by its class, as the get(Color.class) check
		// shows.
		ext.set(Color.BLUE);
		ext.setConstant("limit", 10L);
		ext.setConstant(Color.RED);
		ext.setProcedure(logging("p"));
		ext.setFunction(LENGTH);
		ext.addProcedure("scope", logging("s"));
		// An enum constant serves as the scope of a function; evaluate with Color.RED reaches it.
		ext.setFunction(Color.RED, LENGTH);

		assertEquals(3, ext.getInt("count"));
		assertSame(Color.BLUE, ext.get(Color.class));
		assertEquals(10L, ext.getConstantLong("limit"));
		assertSame(Color.RED, ext.getConstant(Color.class));
		// Without a scope, run dispatches by the argument's class, String here.
		ext.run("x");
		ext.run("scope", "y");
		assertEquals(Arrays.asList("p:x", "s:y"), log);
		assertEquals(Integer.valueOf(3), ext.evaluate("abc"));
		assertEquals(Integer.valueOf(2), ext.<Integer, String> evaluate(Color.RED, "ab"));
	}

	@Test
	public void typedGettersReadMissingEntriesAsZero() {
		ExtensionClass ext = new ExtensionClass();
		ext.set("b", Boolean.TRUE);
		ext.set("d", 1.5d);
		ext.set("f", 2.5f);
		// Setting null adds no field, and the constant i is not counted either, so the field set
		// holds b, d and f.
		ext.set("ignored", null);
		ext.setConstant("i", 4);
		assertTrue(ext.getBoolean("b"));
		assertEquals(1.5d, ext.getDouble("d"), 0);
		assertEquals(2.5f, ext.getFloat("f"), 0);
		assertEquals(4, ext.getConstantInt("i"));
		// Absent entries read as false, 0 or null rather than throwing.
		assertFalse(ext.getConstantBoolean("none"));
		assertEquals(0L, ext.getLong("none"));
		assertEquals(0d, ext.getConstantDouble("none"), 0);
		assertEquals(0f, ext.getConstantFloat("none"), 0);
		assertNull(ext.getConstant("none"));
		assertEquals(3, ext.getExtensionFieldSet().size());
	}

	@Test
	public void addedProceduresRunInTheirOrder() {
		ExtensionClass ext = new ExtensionClass();
		ext.addProcedure("s", logging("first"));
		ext.addProcedure("s", logging("second"));
		ext.addProcedure(logging("old"));
		ext.addProcedure(logging("new"));
		ext.run("s", "a");
		ext.run("b");
		// a scope runs the newest first, the class-dispatched ones the oldest first
		assertEquals(Arrays.asList("second:a", "first:a", "old:b", "new:b"), log);
	}

	@Test
	public void enumScopeIsTheSameAsItsNameString() {
		ExtensionClass ext = new ExtensionClass();
		ext.setProcedure(Color.RED, logging("red"));
		ext.addProcedure(Color.BLUE, logging("blue"));
		// An enum scope equals the enum class's binary name, then '#' and the constant name, so
		// this string reaches the RED procedure.
		ext.run(ExtensionClassTest.class.getName() + "$Color#RED", "a");
		ext.run(Color.BLUE, "b");
		// An unknown scope or a null argument runs nothing and throws nothing.
		ext.run("unknown", "c");
		ext.run((Object) null);
		assertEquals(Arrays.asList("red:a", "blue:b"), log);
		assertNull(ext.evaluate("unknown", "c"));
	}

	@Test
	public void acceptVisitsOrFallsBackToTheFunction() {
		ExtensionClass ext = new ExtensionClass();
		ext.setFunction(LENGTH);
		AbstractVisitor visitor = new AbstractVisitor();
		// With no visitor handler for ExtensionClass, accept falls back to the function registered
		// for the argument's class.
		assertEquals(Integer.valueOf(4), ext.accept(visitor, "four"));
		visitor.def(ExtensionClass.class, new BinaryFunction<String, ExtensionClass, String>() {
			public String evaluate(ExtensionClass e, String context) {
				return "visited " + context;
			}
		});
		// Once the visitor handles ExtensionClass, that handler wins and receives the extension
		// and the context.
		assertEquals("visited four", ext.accept(visitor, "four"));
	}

	@Test
	public void cloneSharesFieldsButNotHandlers() {
		ExtensionClass ext = new ExtensionClass();
		ext.set("name", "a");
		ext.setProcedure("s", logging("s"));
		// Fields and constants set on either object show on the other, as the next checks prove.
		ExtensionClass clone = ext.doGetClone();
		clone.set("other", "b");
		clone.setConstant("c", 1);
		assertEquals("a", clone.get("name"));
		assertEquals("b", ext.get("other"));
		assertEquals(1, ext.getConstantInt("c"));
		// The scoped procedure was not carried over to the clone, so nothing is logged.
		clone.run("s", "x");
		assertTrue(log.isEmpty());
	}
}
