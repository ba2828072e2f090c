/*
 * Drives CSVParser record by record through hasNext and next, on Readers and on byte streams. The
 * tests cover quoted fields that hold commas, doubled quotes and line breaks, empty fields, and
 * the decoding of byte streams with and without an explicit charset.
 */
package com.beldatra.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import org.junit.Test;

public class CSVParserTest {

	@Test
	public void quotedFieldsRunOverCommasQuotesAndLines() {
		// Three records: in the first, the quotes keep "b,c" as one field and each doubled quote
		// becomes one quote; the second has a field spanning a line break plus an empty quoted
		// field; the third is a last line with no newline.
		CSVParser parser = new CSVParser(new StringReader(
				"a,\"b,c\",\"say \"\"hi\"\"\"\n\"multi\nline\",\"\"\nlast"));
		assertTrue(parser.hasNext());
		assertArrayEquals(new String[] { "a", "b,c", "say \"hi\"" }, parser.next());
		assertTrue(parser.hasNext());
		assertArrayEquals(new String[] { "multi\nline", "" }, parser.next());
		assertTrue(parser.hasNext());
		assertArrayEquals(new String[] { "last" }, parser.next());
		assertFalse(parser.hasNext());
	}

	@Test
	public void streamsAreReadInTheirEncoding() throws Exception {
		String csv = "名前,\"東京,大阪\"\n";
		// With no charset given, the bytes are decoded as Windows-31J; the second parser names
		// UTF-8 explicitly.
		CSVParser sjis = new CSVParser(new ByteArrayInputStream(csv.getBytes("Windows-31J")));
		assertTrue(sjis.hasNext());
		assertArrayEquals(new String[] { "名前", "東京,大阪" }, sjis.next());
		CSVParser utf8 = new CSVParser(new ByteArrayInputStream(csv.getBytes("UTF-8")), "UTF-8");
		assertTrue(utf8.hasNext());
		assertArrayEquals(new String[] { "名前", "東京,大阪" }, utf8.next());
	}

	@Test
	public void emptyFieldsAndATrailingDoubledQuote() {
		// The leading comma yields an empty first field, "" yields an empty second field, and the
		// doubled quote just before the closing quote leaves a" in the last field.
		CSVParser parser = new CSVParser(new StringReader(",\"\",x,\"a\"\"\""));
		assertTrue(parser.hasNext());
		assertArrayEquals(new String[] { "", "", "x", "a\"" }, parser.next());
	}

	@Test
	public void quoteOpeningAtTheEndOfALineReadsTheNextLine() {
		// The quote opens just before the line break, so the field continues onto the next line
		// and the record ends only at the newline after c.
		CSVParser parser = new CSVParser(new StringReader("a,\"\nb\",c\nd"));
		assertTrue(parser.hasNext());
		assertArrayEquals(new String[] { "a", "\nb", "c" }, parser.next());
		assertTrue(parser.hasNext());
		assertArrayEquals(new String[] { "d" }, parser.next());
	}
}
