/*
 * Tests the P bean helper on a plain JavaBean and on a commons-beanutils DynaBean. It covers
 * reading and writing properties, converting strings to the property type, copying, listing names
 * and types, and building a bean from request-style parameter arrays. Item's label property can
 * only be read, which shows where the listings differ. Null written to a primitive is ignored,
 * while unknown properties and unknown enum names throw.
 */
package org.seasar.tuigwaa.common.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.junit.Test;

public class PTest {

	public enum Level {
		LOW, HIGH
	}

	public static class Item {
		private String name;
		private int size;
		private Level level;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getSize() { return size; }
		public void setSize(int size) { this.size = size; }
		public Level getLevel() { return level; }
		public void setLevel(Level level) { this.level = level; }
		/**
		 * No setter, so label shows up in plist and populate but not in in or map.
		 */
		public String getLabel() { return name + size; }
	}

	@Test
	public void beanPropertiesAreReadWrittenAndConverted() {
		Item item = new Item();
		P.set(item, "name", "box");
		// setc converts the text to the property's type: int here, and the enum below by constant
		// name.
		P.setc(item, "size", "3");
		P.setc(item, "level", "HIGH");
		assertEquals("box", P.get(item, "name"));
		assertEquals(Integer.valueOf(3), P.get(item, "size"));
		assertEquals(Level.HIGH, item.getLevel());

		Item copy = new Item();
		P.cp(item, copy, "name");
		assertEquals("box", copy.getName());
		// in leaves out the read-only label; neither listing includes class from getClass.
		assertEquals(new HashSet<String>(Arrays.asList("level", "name", "size")), new HashSet<String>(P.in(item)));
		assertEquals(new HashSet<String>(Arrays.asList("label", "level", "name", "size")), new HashSet<String>(P
				.plist(Item.class)));
		// Three entries, the same names that in lists.
		assertEquals(3, P.map(item).size());
		// populate also reads label, computed as name plus size: "box" and 3 give "box3".
		assertEquals("box3", P.populate(item).get("label"));
		// Declared types are kept, so size gives primitive int.
		assertEquals(int.class, P.type(Item.class, "size"));
		assertEquals(Level.class, P.typeMap(Item.class).get("level"));

		Map<String, String[]> params = new HashMap<String, String[]>();
		// Only the first value of each parameter array is used; "ignored" is dropped.
		params.put("name", new String[] { "bag", "ignored" });
		params.put("size", new String[] { "7" });
		Item made = P.bean(params, Item.class);
		assertEquals("bag", made.getName());
		assertEquals(7, made.getSize());
		// A property with no parameter keeps its default.
		assertNull(made.getLevel());
	}

	@Test
	public void dynaBeansAreHandledToo() throws Exception {
		DynaBean bean = new BasicDynaClass("row", null, new DynaProperty[] {
				new DynaProperty("id", Long.class) }).newInstance();
		// The DynaProperty type Long drives the conversion of "12".
		P.setc(bean, "id", "12");
		assertEquals(Long.valueOf(12), P.get(bean, "id"));
		assertEquals(Long.class, P.type(bean, "id"));
		// An unknown DynaBean property gives a null type rather than throwing.
		assertNull(P.type(bean, "none"));
	}

	@Test
	public void nullOnPrimitiveIsSkippedAndUnknownNamesFail() {
		Item item = new Item();
		item.setSize(4);
		// null cannot go into an int, so the write is skipped and 4 stays.
		P.set(item, "size", null);
		assertEquals(4, item.getSize());
		assertNull(P.get(null, "size"));
		try {
			P.set(item, "none", "x");
			fail();
		} catch (RuntimeException expected) {
		}
		try {
			// A name that matches no enum constant throws IllegalArgumentException.
			P.to("MIDDLE", Level.class);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
