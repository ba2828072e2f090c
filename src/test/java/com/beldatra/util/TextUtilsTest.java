/*
 * Checks how JSONUtils.toMap splits comma-separated label:value text into a map, and how
 * LabelValue splits a single entry, including entries with no colon, an empty value, several
 * colons or null input.
 */
package com.beldatra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TextUtilsTest {

	@Test
	public void labelValueTextIsSplitIntoPairs() {
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("red", "1");
		expected.put("blue", "2");
		// Whitespace around labels, around values and around the whole text is trimmed.
		assertEquals(expected, JSONUtils.toMap(" red : 1,blue:2 "));

		LabelValue lv = new LabelValue("red:1");
		assertEquals("red", lv.getLabel());
		assertEquals("1", lv.getValue());
	}

	@Test
	public void entryWithoutValueOrColonGetsAnEmptyValue() {
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("a", "1");
		expected.put("b", "");
		expected.put("c", "");
		// "b" with no colon and "c:" with nothing after it both map to an empty value; empty text
		// gives an empty map.
		assertEquals(expected, JSONUtils.toMap("a:1,b,c:"));
		assertEquals(new HashMap<String, String>(), JSONUtils.toMap(""));
	}

	@Test
	public void labelValueWithoutOrWithManyColons() {
		assertEquals("", new LabelValue("a:").getValue());
		assertEquals("plain", new LabelValue("plain").getValue());
		// Text that starts with a colon is kept whole as the label.
		assertEquals(":x", new LabelValue(":x").getLabel());
		// With several colons the value is "b", the text between the first and the second colon.
		assertEquals("b", new LabelValue("a:b:c").getValue());
		assertNull(new LabelValue(null).getLabel());
	}
}
