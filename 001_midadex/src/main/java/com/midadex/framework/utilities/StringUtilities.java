package com.midadex.framework.utilities;

import org.apache.commons.lang3.StringUtils;

/**
 * String helpers of the tasks.
 */
public class StringUtilities {

	/** The text before the first separator; all of it when there is none. */
	public static String substringBefore(String text, String separator) {
		return StringUtils.substringBefore(text, separator);
	}
}
