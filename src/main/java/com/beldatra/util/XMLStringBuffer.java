package com.beldatra.util;

import java.util.LinkedList;

/**
 * Builds XML text element by element. A start tag stays open so that attributes can be added to
 * it, and bodies are appended as given, unescaped. With newline on, a line break follows each
 * closed element and a start tag inside an open element begins a new line; with tab on, such a
 * line is indented one tab per open ancestor.
 */
public class XMLStringBuffer {

	/**
	 * Holds the whole document. toString returns its text, and nothing is ever removed from it.
	 */
	private StringBuffer buf = new StringBuffer();

	/** Names of the open elements, innermost first. */
	private LinkedList<String> openTags = new LinkedList<String>();

	/** Whether each open element holds an element, innermost first. */
	private LinkedList<Boolean> hasChildren = new LinkedList<Boolean>();

	/**
	 * True from appendStartTag until the next start tag, body or end tag. Only while it is true
	 * does appendAttribute land inside the tag.
	 */
	private boolean startTagOpen = false;

	private boolean newline = true;

	private boolean tab = true;

	public void setNewline(boolean newline) {
		this.newline = newline;
	}

	public void setTab(boolean tab) {
		this.tab = tab;
	}

	public void appendXMLDeclaration(String encoding, String standalone) {
		buf.append("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"");
		if (standalone != null) {
			buf.append(" standalone=\"").append(standalone).append("\"");
		}
		// The declaration always ends with a line break, whatever setNewline says.
		buf.append("?>\n");
	}

	public void appendStartTag(String name) {
		closeStartTag();
		if (!openTags.isEmpty()) {
			// Marks the parent so that its end tag is indented on a line of its own.
			hasChildren.set(0, Boolean.TRUE);
			// Skips the break when the previous endTag already ended the line.
			if (newline && !isLineStart()) {
				buf.append("\n");
			}
		}
		appendIndent(openTags.size());
		buf.append("<").append(name);
		openTags.addFirst(name);
		hasChildren.addFirst(Boolean.FALSE);
		startTagOpen = true;
	}

	public void appendAttribute(String name, String value) {
		buf.append(" ").append(name).append("=\"").append(value).append("\"");
	}

	public void appendBody(String body) {
		closeStartTag();
		if (body != null) {
			buf.append(body);
		}
	}

	/** Closes the innermost open element, as an empty-element tag when nothing followed its start tag. */
	public void endTag() {
		// Throws NoSuchElementException when no element is open.
		String name = openTags.removeFirst();
		boolean hasChild = hasChildren.removeFirst().booleanValue();
		if (startTagOpen) {
			buf.append("/>");
			startTagOpen = false;
		} else {
			if (hasChild) {
				// appendIndent writes tabs only at a line start, so after body text the end tag
				// stays on the same line.
				appendIndent(openTags.size());
			}
			buf.append("</").append(name).append(">");
		}
		if (newline) {
			buf.append("\n");
		}
	}

	public void appendNewLine() {
		buf.append("\n");
	}

	public String toString() {
		return buf.toString();
	}

	private void closeStartTag() {
		if (startTagOpen) {
			buf.append(">");
			startTagOpen = false;
		}
	}

	private boolean isLineStart() {
		return buf.length() == 0 || buf.charAt(buf.length() - 1) == '\n';
	}

	private void appendIndent(int depth) {
		if (tab && isLineStart()) {
			for (int i = 0; i < depth; i++) {
				buf.append("\t");
			}
		}
	}
}
