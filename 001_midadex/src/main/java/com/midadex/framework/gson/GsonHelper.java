package com.midadex.framework.gson;

import com.google.gson.GsonBuilder;

/**
 * Writes objects as indented JSON.
 */
public class GsonHelper {

	/** Every field but the static and transient ones is written; HTML characters are kept as they are. */
	public static String toJsonFormatted(Object object) {
		return new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(object);
	}
}
