/*
 * Compares HtmlBuffer output with exact strings for form controls, selects, anchors, images, table
 * rows, a heading and a fieldset. The expected text shows the layout: childless elements are
 * written as self-closing tags, a line break follows each closed element, and options and cells
 * nested in a select or row start on their own tab-indented line.
 */
package com.beldatra.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class HtmlBufferTest {

	@Test
	public void formControlsAreWrittenAsElements() {
		HtmlBuffer buf = new HtmlBuffer();
		buf.appendTextField("q", "v", 10, 20);
		// A null body still gives a start and end tag, and no line break follows a textarea, so
		// the next input continues on the same line.
		buf.appendTextArea("t", null);
		// The submit control is named "button" whatever the label.
		buf.appendSubmitButton("Go");
		buf.appendButton("b", "f()");
		buf.appendCheckBox("c", "1", true);
		// The radio's handler attribute is spelled onClick, while the plain button writes onclick.
		buf.appendRadio("r", "x", true, "g()");
		buf.appendHidden("h", "y");
		assertEquals("<input type=\"text\" name=\"q\" value=\"v\" size=\"10\" maxlength=\"20\"/>\n"
				+ "<textarea name=\"t\"></textarea>"
				+ "<input type=\"submit\" name=\"button\" value=\"Go\"/>\n"
				+ "<input type=\"button\" value=\"b\" onclick=\"f()\"/>\n"
				+ "<input type=\"checkbox\" name=\"c\" value=\"1\" checked=\"checked\"/>\n"
				+ "<input type=\"radio\" name=\"r\" value=\"x\" checked=\"checked\" onClick=\"g()\"/>\n"
				+ "<input type=\"hidden\" name=\"h\" value=\"y\"/>\n", buf.toString());
	}

	@Test
	public void selectFromIntRangeMarksTheSelectedOption() {
		HtmlBuffer buf = new HtmlBuffer();
		// Options run over the closed range 1 to 2; the option whose value equals "2" is marked
		// selected, and true puts a "-" option with value -1 first.
		buf.appendSelect("m", 1, 2, "2", "ch()", true);
		assertEquals("<select name=\"m\" onchange=\"ch()\">\n"
				+ "\t<option value=\"-1\">-</option>\n"
				+ "\t<option value=\"1\">1</option>\n"
				+ "\t<option value=\"2\" selected=\"selected\">2</option>\n"
				+ "</select>\n", buf.toString());
	}

	@Test
	public void selectsFromLabelsAndFromMap() {
		HtmlBuffer buf = new HtmlBuffer();
		buf.appendSelect("s", new String[] { "a" });
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("One", "1");
		map.put("Two", "2");
		// Map keys become the labels and map values the option values, so "2" selects Two; true
		// again adds the leading "-" option.
		buf.appendSelectFromMap("n", map, "2", true);
		assertEquals("<select name=\"s\">\n"
				+ "\t<option value=\"a\">a</option>\n"
				+ "</select>\n"
				+ "<select name=\"n\">\n"
				+ "\t<option value=\"-1\">-</option>\n"
				+ "\t<option value=\"1\">One</option>\n"
				+ "\t<option value=\"2\" selected=\"selected\">Two</option>\n"
				+ "</select>\n", buf.toString());
	}

	@Test
	public void anchorsTakeMailtoAndAQuery() {
		HtmlBuffer buf = new HtmlBuffer();
		// true prefixes mailto: to the href; false writes the address unchanged.
		buf.appendAnchor("me@example.org", "mail", true);
		buf.appendAnchor("a@b", "plain", false);
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("k", "a b");
		params.put("n", "日");
		// Parameters are URL-encoded as UTF-8 and joined with a raw &: a space becomes + and the
		// one character becomes three percent-encoded bytes.
		buf.appendAnchor("/p", "q", params);
		assertEquals("<a href=\"mailto:me@example.org\">mail</a>\n"
				+ "<a href=\"a@b\">plain</a>\n"
				+ "<a href=\"/p?k=a+b&n=%E6%97%A5\">q</a>\n", buf.toString());
	}

	@Test
	public void imgQueryIsJoinedWithEscapedAmpersands() {
		HtmlBuffer buf = new HtmlBuffer();
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("w", "1");
		params.put("h", "2");
		// Unlike the anchor query, the src query joins pairs with &amp;; 40 goes into the width
		// attribute.
		buf.appendImg("/i", "pic", 40, params);
		assertEquals("<img src=\"/i?w=1&amp;h=2\" alt=\"pic\" width=\"40\"/>\n", buf.toString());
	}

	@Test
	public void tableRowCellsStayOnTheirOwnLines() {
		HtmlBuffer buf = new HtmlBuffer();
		// true writes each value as a header cell inside its own row.
		buf.appendTr(Arrays.asList("a", "b").iterator(), true);
		Map<String, String> attrs = new LinkedHashMap<String, String>();
		attrs.put("colspan", "2");
		buf.appendStartTag(HtmlBuffer.TAG_TR);
		// false writes a data cell carrying the given attributes; appendBlankTd writes &nbsp; as
		// its body.
		buf.appendTd("c", attrs, false);
		buf.appendBlankTd();
		buf.endTag();
		assertEquals("<tr>\n\t<th>a</th>\n\t<th>b</th>\n</tr>\n"
				+ "<tr>\n\t<td colspan=\"2\">c</td>\n\t<td>&nbsp;</td>\n</tr>\n", buf.toString());
	}

	@Test
	public void headingAndFieldsetKeepTheirBodies() {
		HtmlBuffer buf = new HtmlBuffer();
		buf.appendHeading(1, "Title");
		buf.appendFieldset("Legend");
		// The textarea does not start a new line and has no line break after it, so </fieldset>
		// follows it directly.
		buf.appendTextArea("t", "line", 3, 4);
		buf.endTag();
		assertEquals("<h1>Title</h1>\n"
				+ "<fieldset>\n\t<legend>Legend</legend>\n"
				+ "<textarea name=\"t\" rows=\"3\" cols=\"4\">line</textarea>"
				+ "</fieldset>\n", buf.toString());
	}
}
