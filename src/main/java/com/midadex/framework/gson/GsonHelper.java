package com.midadex.framework.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON in the form the tasks write and read: fields marked with @Expose, pretty-printed.
 */
public class GsonHelper {

	private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().setPrettyPrinting()
			.disableHtmlEscaping().create();

	public static String toJsonFormatted(Object object) {
		return GSON.toJson(object);
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}
}
