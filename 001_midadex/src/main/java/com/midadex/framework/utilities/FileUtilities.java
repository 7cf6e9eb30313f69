package com.midadex.framework.utilities;

import org.apache.commons.io.FilenameUtils;

/**
 * File name helpers.
 */
public class FileUtilities {

	public static String removeExtension(String fileName) {
		return FilenameUtils.removeExtension(fileName);
	}
}
