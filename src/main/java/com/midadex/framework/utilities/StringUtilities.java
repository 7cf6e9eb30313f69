package com.midadex.framework.utilities;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * String helpers.
 */
public class StringUtilities {

	/** A character written as its hexadecimal code between two '#', as in "#0A#". */
	private static final Pattern ESCAPE = Pattern.compile("#([0-9A-Fa-f]{1,6})#");

	/**
	 * Reverses the escaping of token text in the text attributes of token-XML, where each
	 * whitespace or control character, and '#' itself, is written as "#" + its hexadecimal code +
	 * "#": "a#09#b#0A#" reads as "a", tab, "b", new line, and "#23#" as "#".
	 */
	public static String internalDecode(String text) {
		Matcher matcher = ESCAPE.matcher(text);
		StringBuilder sb = new StringBuilder();
		while (matcher.find()) {
			matcher.appendReplacement(sb, Matcher.quoteReplacement(Character.toString(Integer.parseInt(matcher.group(1), 16))));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/** Each space-separated word with its first letter upper-cased and the rest lower-cased. */
	public static String toTitleCase(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		boolean wordStart = true;
		for (char c : text.toCharArray()) {
			sb.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
			wordStart = c == ' ';
		}
		return sb.toString();
	}

	/** The text before the first separator; all of it when there is none. */
	public static String substringBefore(String text, String separator) {
		return StringUtils.substringBefore(text, separator);
	}

	/** The text without its enclosing double quotes: "\"abc\"" gives "abc"; other text is kept. */
	public static String removeDoubleQuotes(String text) {
		return StringUtils.unwrap(text, '"');
	}

	/** The text without its enclosing single quotes: "'abc'" gives "abc"; other text is kept. */
	public static String removeSingleQuotes(String text) {
		return StringUtils.unwrap(text, '\'');
	}
	/** The text after the first separator; "" when there is none. */
	public static String substringAfter(String text, String separator) {
		return StringUtils.substringAfter(text, separator);
	}

	/** The text after the last separator; "" when there is none. */
	public static String substringAfterLast(String text, String separator) {
		return StringUtils.substringAfterLast(text, separator);
	}
}
