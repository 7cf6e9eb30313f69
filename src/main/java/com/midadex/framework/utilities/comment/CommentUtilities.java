package com.midadex.framework.utilities.comment;

/**
 * Helpers for the comments of source lines.
 */
public class CommentUtilities {

	/**
	 * Keeps the characters of the original line that the preprocessed line (the line with its
	 * comments removed) does not hold at the same column, and blanks the others: what is left is
	 * the line's comment, in its own columns.
	 */
	public static String mask(String original, String preprocessed) {
		StringBuilder sb = new StringBuilder(original.length());
		for (int i = 0; i < original.length(); i++) {
			char c = original.charAt(i);
			sb.append(i < preprocessed.length() && preprocessed.charAt(i) == c ? ' ' : c);
		}
		return sb.toString();
	}
}
