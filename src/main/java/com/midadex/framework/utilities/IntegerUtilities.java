package com.midadex.framework.utilities;

/**
 * Number helpers.
 */
public class IntegerUtilities {

	/** The text as a whole number; 0 when it is absent or not a number. */
	public static Integer getValue(String text) {
		try {
			return text == null ? 0 : Integer.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
