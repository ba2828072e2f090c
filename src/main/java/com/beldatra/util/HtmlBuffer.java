/*
 * Adds HTML form, link, image, select and table helpers on top of XMLStringBuffer. Each helper
 * opens an element, adds its attributes and any body and closes it, so calls can follow one
 * another; appendFieldset differs and leaves the fieldset open. Several helpers switch newline and
 * tab output off around an element and back on afterwards, turning both on rather than restoring
 * what was set before.
 */
package com.beldatra.util;

import java.util.Iterator;
import java.util.Map;

public class HtmlBuffer extends XMLStringBuffer {

	public static final String TAG_FORM = "form";

	public static final String TAG_INPUT = "input";

	public static final String TAG_SLECT = "select";

	public static final String TAG_OPTION = "option";

	public static final String TAG_TABLE = "table";

	public static final String TAG_TR = "tr";

	public static final String TAG_TH = "th";

	public static final String TAG_TD = "td";

	public static final String TAG_STYLE = "style";

	public static final String ENTITY_SPACE = "&nbsp;";

	public void appendBr() {
		appendBody("<br/>");
	}

	public void appendTextArea(String name, String value) {
		appendTextArea(name, value, -1, -1);
	}

	public void appendTextArea(String name, String value, int rows, int cols) {
		setNewline(false);
		setTab(false);
		appendStartTag("textarea");
		appendAttribute("name", name);
		// The two-argument form passes -1, and any value of zero or below leaves rows or cols out.
		if (rows > 0) {
			appendAttribute("rows", String.valueOf(rows));
		}
		if (cols > 0) {
			appendAttribute("cols", String.valueOf(cols));
		}
		// A null value still gets an empty body rather than none.
		if (value != null) {
			appendBody(value);
		} else {
			appendBody("");
		}
		endTag();
		setNewline(true);
		setTab(true);
	}

	public void appendSubmitButton(String label) {
		appendStartTag("input");
		appendAttribute("type", "submit");
		// Every submit button gets the name "button", so buttons are told apart only by their
		// value.
		appendAttribute("name", "button");
		appendAttribute("value", label);
		endTag();
	}

	public void appendButton(String value, String onclick) {
		appendStartTag("input");
		appendAttribute("type", "button");
		appendAttribute("value", value);
		appendAttribute("onclick", onclick);
		endTag();
	}

	public void appendTextField(String name) {
		appendTextField(name, null);
	}

	public void appendTextField(String name, String value) {
		appendTextField(name, value, -1, -1);
	}

	public void appendTextField(String name, String value, int size) {
		appendTextField(name, value, size, -1);
	}

	public void appendTextField(String name, String value, int size,
			int maxlength) {
		appendStartTag("input");
		appendAttribute("type", "text");
		appendAttribute("name", name);

		// Zero or below for size or maxlength, as the shorter overloads pass with -1, leaves that
		// attribute out; a null value leaves out the value attribute.
		if (value != null) {
			appendAttribute("value", value);
		}
		if (size > 0) {
			appendAttribute("size", String.valueOf(size));
		}
		if (maxlength > 0) {
			appendAttribute("maxlength", String.valueOf(maxlength));
		}

		endTag();
	}

	/** リンクをつける。メールアドレス文字列を判別し、自動的に mailto リンクにする */
	public void appendAnchor(String href, String body, boolean needUrlCheck) {
		// Any "@" in href turns it into a mail link, e.g. "x@y" becomes "mailto:x@y"; no other
		// check on the address is made.
		if (needUrlCheck && (href.indexOf("@") != -1)) {
			href = "mailto:" + href;
		}
		appendAnchor(href, body);
	}

	public void appendAnchor(String href, String body) {
		appendAnchor(href, body, null);
	}

	public void appendAnchor(String href, String body, Map params) {
		appendStartTag("a");
		if (params != null) {
			// The query built by CharUtil.createQuery is joined to href with a "?", so an href
			// with its own query would get a second one.
			String query = CharUtil.createQuery(params);
			appendAttribute("href", href + "?" + query);
		} else {
			appendAttribute("href", href);
		}
		appendBody(body);
		endTag();
	}

	/**
	 * Parameters are joined with "&amp;" because the query sits inside an attribute value.
	 */
	public void appendImg(String href, String body, int width, Map params) {
		appendStartTag("img");
		if (params != null) {
			StringBuffer sbuf = new StringBuffer();
			boolean isFirst = true;
			for (Iterator i = params.keySet().iterator(); i.hasNext();) {
				if (isFirst) {
					isFirst = false;
				} else {
					sbuf.append("&amp;");
				}
				String key = (String) i.next();
				// Keys and values go through CharUtil.urlEncode; values are cast to String, so a
				// non-String value throws ClassCastException.
				sbuf.append(CharUtil.urlEncode(key) + "="
						+ CharUtil.urlEncode((String) params.get(key)));
			}
			appendAttribute("src", href + "?" + sbuf.toString());
		} else {
			appendAttribute("src", href);
		}
		appendAttribute("alt", body);
		if (width > 0) {
			appendAttribute("width", "" + width);
		}
		endTag();
	}

	public void appendSelect(String name, String[] label) {
		appendStartTag("select");
		appendAttribute("name", name);
		for (int i = 0; i < label.length; i++) {
			// Each label also serves as the option value, and no option is marked selected.
			appendOption(label[i], label[i]);
		}
		endTag();
	}

	public void appendSelectFromMap(String name, Map labelValueMap,
			String selectedId, boolean nullOption) {
		// The default empty choice is labelled "-" with value "-1".
		appendSelectFromMap(name, labelValueMap, selectedId, nullOption, "-",
				"-1");
	}

	public void appendSelectFromMap(String name, Map labelValueMap,
			String selectedId, boolean nullOption, String nullLabel,
			String nullValue) {
		appendStartTag("select");
		appendAttribute("name", name);
		if (nullOption) {
			appendOption(nullLabel, nullValue);
		}
		// Map keys are the visible labels and map values the submitted values, in the map's
		// iteration order.
		for (Iterator i = labelValueMap.keySet().iterator(); i.hasNext();) {
			String label = (String) i.next();
			String value = (String) labelValueMap.get(label);
			appendOption(label, value, selectedId);
		}
		endTag();
	}

	public void appendSelect(String name, int start, int end) {
		appendSelect(name, start, end, null, null, false);
	}

	public void appendSelect(String name, int start, int end, String selected,
			String onchange, boolean nullOption) {
		appendStartTag("select");
		appendAttribute("name", name);
		if (onchange != null) {
			appendAttribute("onchange", onchange);
		}
		if (nullOption) {
			appendOption("-", "-1");
		}
		// Both bounds are included, so 1 to 3 gives options 1, 2 and 3; start above end gives
		// none.
		for (int i = start; i <= end; i++) {
			String value = String.valueOf(i);
			appendOption(value, value, selected);
		}
		endTag();
	}

	public void appendOption(String label, String value) {
		appendOption(label, value, null);
	}

	public void appendCheckBox(String name, boolean flag) {
		appendCheckBox(name, null, flag);
	}

	public void appendCheckBox(String name, String value, boolean flag) {

		appendStartTag("input");
		appendAttribute("type", "checkbox");
		appendAttribute("name", name);
		// With a null value the value attribute is omitted.
		if (value != null) {
			appendAttribute("value", value);
		}
		if (flag) {
			appendAttribute("checked", "checked");
		}
		endTag();
	}

	public void appendRadio(String name, String value) {
		appendRadio(name, value, false);
	}

	public void appendRadio(String name, String value, boolean checked) {
		appendRadio(name, value, checked, null);
	}

	public void appendRadio(String name, String value, boolean checked,
			String onClickFunction) {
		appendStartTag("input");
		appendAttribute("type", "radio");
		appendAttribute("name", name);
		appendAttribute("value", value);
		if (checked) {
			appendAttribute("checked", "checked");
		}
		if (onClickFunction != null) {
			appendAttribute("onClick", onClickFunction);
		}
		endTag();
	}

	public void appendOption(String label, String value, String selectedValue) {
		appendStartTag("option");
		appendAttribute("value", value);
		if (selectedValue != null) {
			// Selection is by exact string match on the value, and a null selectedValue marks
			// nothing.
			if (selectedValue.equals(value)) {
				appendAttribute("selected", "selected");
			}
		}
		appendBody(label);
		endTag();
	}

	public void appendTr(Iterator itr) {
		appendTr(itr, false);
	}

	public void appendTr(Iterator itr, boolean heading) {
		appendStartTag("tr");
		while (itr.hasNext()) {
			// Each element's toString is the cell text; heading makes every cell a th.
			appendTd(itr.next().toString(), heading);
		}
		endTag();
	}

	public void appendTh(String str) {
		appendTd(str, true);
	}

	public void appendBlankTh() {
		appendTd("&nbsp;", true);
	}

	public void appendBlankTd() {
		appendTd("&nbsp;", false);
	}

	public void appendTd(String str, boolean heading) {
		appendTd(str, null, heading);
	}

	public void appendTd(String str) {
		appendTd(str, false);
	}

	public void appendTd(String str, Map attrs, boolean heading) {
		if (heading) {
			appendStartTag("th");
		} else {
			appendStartTag("td");
		}
		setNewline(false);
		setTab(false);

		// Attribute values are cast to String; they are added after newline and tab are turned off
		// and before the body.
		if (attrs != null && attrs.keySet() != null) {
			for (Iterator i = attrs.keySet().iterator(); i.hasNext();) {
				String key = (String) i.next();
				String value = (String) attrs.get(key);
				appendAttribute(key, value);
			}
		}

		appendBody(str);
		endTag();

		// A newline is appended explicitly after the cell because automatic newlines were off for
		// it.
		appendNewLine();
		setTab(true);
		setNewline(true);

	}

	/** 見出しを出力する */
	public void appendHeading(int level, String body) {
		// The level goes straight into the tag name, so 2 gives h2; no range is checked.
		String tag = "h" + level;
		setTab(false);
		setNewline(false);
		appendStartTag(tag);
		appendBody(body);
		setNewline(true);
		endTag();
		setTab(true);
	}

	public void appendFieldset(String legend) {
		appendStartTag("fieldset");
		appendStartTag("legend");
		appendBody(legend);
		// This endTag closes only the legend; the fieldset stays open for the caller to fill and
		// close with endTag.
		endTag();
	}
	
	public void appendHidden(String name, String value) {
		appendStartTag("input");
		appendAttribute("type", "hidden");
		appendAttribute("name", name);
		// A null value is passed straight to appendAttribute, unlike appendTextField, which skips
		// it.
		appendAttribute("value", value);
		endTag();
	}
}
