/*
 * Tests the Op constants. SUM adds two numbers of the same boxed type, MAX picks the larger
 * comparable value, and comparisons are looked up by lowercase code. A separate function counts a
 * collection's elements. SUM gives null for mixed or null operands, every ordering test with a
 * null operand is false, and operands that cannot be compared throw ClassCastException.
 */
package org.seasar.tuigwaa.common.functor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class OpTest {

	@Test
	public void operatorsCompareAndCombine() {
		// The sum keeps the operands' type: Integer here, then Long, Double and Float.
		assertEquals(5, Op.SUM.evaluate(2, 3));
		assertEquals(5L, Op.SUM.evaluate(2L, 3L));
		assertEquals(1.5d, Op.SUM.evaluate(1d, 0.5d));
		assertEquals(1.5f, Op.SUM.evaluate(1f, 0.5f));
		assertEquals(9, Op.MAX.evaluate(9, 4));
		// MAX uses natural ordering, so strings compare lexically.
		assertEquals("b", Op.MAX.evaluate("a", "b"));
		assertTrue(Op.getInstance("eq").test("a", "a"));
		assertTrue(Op.getInstance("ne").test("a", "b"));
		assertTrue(Op.getInstance("lt").test(1, 2));
		assertTrue(Op.getInstance("le").test(2, 2));
		assertTrue(Op.getInstance("gt").test(3, 2));
		assertTrue(Op.getInstance("ge").test(2, 2));
		assertFalse(Op.getInstance("ge").test(1, 2));
		assertEquals(2, Op.COLLECTIONSIZE_FUNCTION.evaluate(Arrays.asList("a", "b")));
	}

	@Test
	public void mixedTypesAndNulls() {
		// Integer and Long are not added together; mixed types give null.
		assertNull(Op.SUM.evaluate(1, 1L));
		assertNull(Op.SUM.evaluate(null, 1));
		// Integer addition wraps on overflow: MAX_VALUE plus 1 gives MIN_VALUE.
		assertEquals(Integer.MIN_VALUE, Op.SUM.evaluate(Integer.MAX_VALUE, 1));
		// EQ treats two nulls as equal and null as unequal to any value; NE answers the opposite.
		assertTrue(Op.EQ.test(null, null));
		assertFalse(Op.EQ.test(null, 1));
		assertTrue(Op.NE.test(null, 1));
		assertFalse(Op.NE.test(null, null));
		// Every ordering test with a null operand is false, LE and GE included.
		assertFalse(Op.LT.test(null, 1));
		assertFalse(Op.LE.test(null, 1));
		assertFalse(Op.GT.test(null, 1));
		assertFalse(Op.GE.test(null, 1));
		// MAX ignores a null and returns the other operand.
		assertEquals(1, Op.MAX.evaluate(null, 1));
		// A null collection counts as zero elements.
		assertEquals(0, Op.COLLECTIONSIZE_FUNCTION.evaluate(null));
	}

	@Test
	public void opcodesAreCaseSensitive() {
		assertSame(Op.LT, Op.getInstance("lt"));
		// The lookup matches the exact lowercase code, and "sum" is not one of the codes.
		assertNull(Op.getInstance("LT"));
		assertNull(Op.getInstance("sum"));
	}

	@Test(expected = ClassCastException.class)
	public void uncomparableTypesFail() {
		// Integer cannot be compared with String, so the test throws instead of answering false.
		Op.LT.test(1, "a");
	}
}
