package de.lanvibex.mybib.el.storage;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>The Class CsvUtil reads and writes lines of comma separated values. Values holding a separator,
 * a quote or a line break are enclosed in double quotes; a quote inside is doubled.
 */
public class CsvUtil {

	/** The value separator. */
	public static final char SEPARATOR = ',';

	/** The quote character. */
	public static final char QUOTE = '"';

	/**
	 * Reads the values of the next line (a quoted value may span line breaks).
	 * @param reader the reader.
	 * @return the values, an empty list for an empty line, null at the end of the input.
	 */
	public static List<String> readLine(LineNumberReader reader) throws IOException {
		String line = reader.readLine();
		if (line == null)
			return null;
		List<String> values = new ArrayList<String>();
		if (line.length() == 0)
			return values;
		StringBuilder value = new StringBuilder();
		boolean quoted = false;
		int i = 0;
		while (true) {
			if (i == line.length()) {
				if (quoted) {
					// the quoted value goes on in the next line
					String next = reader.readLine();
					if (next != null) {
						value.append('\n');
						line = next;
						i = 0;
						continue;
					}
				}
				values.add(value.toString());
				return values;
			}
			char c = line.charAt(i++);
			if (quoted) {
				if (c == QUOTE) {
					if (i < line.length() && line.charAt(i) == QUOTE) {
						value.append(QUOTE);
						i++;
					} else
						quoted = false;
				} else
					value.append(c);
			} else if (c == QUOTE)
				quoted = true;
			else if (c == SEPARATOR) {
				values.add(value.toString());
				value.setLength(0);
			} else
				value.append(c);
		}
	}

	/**
	 * Writes the values as one line.
	 * @param output the output stream.
	 * @param values the values (null is written as an empty value).
	 */
	public static void writeLine(PrintStream output, List<String> values) {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			if (i > 0)
				line.append(SEPARATOR);
			String value = values.get(i) == null ? "" : values.get(i);
			if (value.indexOf(SEPARATOR) >= 0 || value.indexOf(QUOTE) >= 0 || value.indexOf('\n') >= 0
					|| value.indexOf('\r') >= 0) {
				line.append(QUOTE).append(value.replace("\"", "\"\"")).append(QUOTE);
			} else
				line.append(value);
		}
		output.println(line);
	}
}
