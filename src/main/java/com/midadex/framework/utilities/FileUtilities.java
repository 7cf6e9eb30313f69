package com.midadex.framework.utilities;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * File name helpers.
 */
public class FileUtilities {

	public static String removeExtension(String fileName) {
		return FilenameUtils.removeExtension(fileName);
	}

	/** The path with "/" separators, with or without a leading and a trailing "/". */
	public static String cannonicalizePath(String path, boolean leadingSeparator, boolean trailingSeparator) {
		String result = StringUtils.strip(FilenameUtils.separatorsToUnix(path), "/");
		return (leadingSeparator ? "/" : "") + result + (trailingSeparator && !result.isEmpty() ? "/" : "");
	}
}
