/*
 * Converts between streams and strings, always in UTF-8.
 */
package com.midadex.framework.utilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Conversions between streams and strings, in UTF-8.
 */
public class StreamUtilities {

	public static String InputStream2String(InputStream stream) throws IOException {
		// try-with-resources closes the caller's stream after all of its bytes are read, so the
		// caller cannot read it again.
		try (InputStream in = stream) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static InputStream stringToInputStream(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}
}
