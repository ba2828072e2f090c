/*
 * Splits comma-separated text into arrays of fields, one array per record, by acting as an
 * iterator over a buffered reader. hasNext reads the next physical line into currentLine and next
 * parses it, so each hasNext call consumes a line and the two calls must alternate. Quoted fields
 * may hold commas, doubled quotes and line breaks; a record whose quotes stay open pulls further
 * lines through the same reader.
 */
package com.beldatra.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CSVParser implements Iterator<String[]> {
	private BufferedReader br;

	private String currentLine;

	private static final char QUOTEMARK = '"';

	private static final char DELIMITER = ',';

	private static final String DEFAULT_ENCODING = "Windows-31J";

	public CSVParser(final InputStream is) {
		this(is, DEFAULT_ENCODING);
	}

	public CSVParser(final InputStream is, final String enc) {
		try {
			br = new BufferedReader(new InputStreamReader(is, enc));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public CSVParser(final Reader reader) {
		br = new BufferedReader(reader);
	}

	public void remove() {
	}

	public boolean hasNext() {
		if (getNextLine() != null) {
			return true;
		} else {
			return false;
		}
	}

	public String[] next() {
		return parse(currentLine);
	}

	private String getNextLine() {
		try {
			currentLine = br.readLine();
		} catch (IOException ioe) {
			// A read failure is treated like end of input, so hasNext returns false.
			currentLine = null;
		}
		return currentLine;
	}

	private String[] parse(String line) {
		if (line == null) {
			return null;
		}
		List<String> wordList = new ArrayList<String>();
		StringBuffer buf = new StringBuffer();

		boolean inword = false;
		boolean appendCharacter = false;
		boolean nextLine = false;

		// 引用符の中で行が終わった場合は次の行を読み込んで続ける
		do {
			if (nextLine) {
				// The line break inside quotes is kept as "\n"; the next line comes through
				// getNextLine, which also moves currentLine, and at end of input the field ends
				// with what was gathered.
				buf.append("\n");
				line = getNextLine();
				if (line == null)
					break;
			}
			nextLine = true;
			int size = line.length();
			for (int i = 0; i < size; ++i) {
				char c = line.charAt(i);
				if (c == QUOTEMARK) {
					// num counts the quote marks that follow this one, so the run is num + 1 long;
					// an odd run toggles quoting and each run emits half its length rounded down,
					// e.g. in "a""b" the middle run of two emits one quote and stays inside the
					// field.
					int num = lookahead(i, line);
					i += num;
					if (!(num < 0) && ((num % 2) == 0)) {
						inword = !inword;
					}
					for (int j = 0; j < (num + 1) / 2; ++j) {
						buf.append(QUOTEMARK);
					}
				} else if (c == DELIMITER && !inword) {
					wordList.add(getAppendString(appendCharacter, buf
							.toString()));
					appendCharacter = false;
					buf = new StringBuffer();
				} else {
					buf.append(c);
					appendCharacter = true;
				}
			}
		} while (inword);
		wordList.add(getAppendString(appendCharacter, buf.toString()));
		return wordList.toArray(new String[wordList.size()]);
	}

	private static int lookahead(final int i, final String line) {
		final int nextidx = i + 1;
		if (nextidx == line.length())
			return 0;
		if (line.charAt(nextidx) == QUOTEMARK) {
			return 1 + lookahead(nextidx, line);
		} else {
			return 0;
		}
	}

	private String getAppendString(final boolean appendCharacter,
			final String str) {
		String ret = str;
		// A field that held only quote marks keeps one quote too many, so the first is dropped: ""
		// gives an empty string and """" gives one quote.
		if (!appendCharacter) {
			if (str.length() <= 1) {
				ret = "";
			} else {
				ret = str.substring(1);
			}
		}
		return ret;
	}
}
