package com.midadex.framework.utilities.encoding;

import com.midadex.framework.utilities.StreamUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Converts text between character encodings.
 */
public class EncodingConverter {

	/**
	 * Reads the stream in the source encoding and returns the text as the target encoding holds it:
	 * characters that it cannot encode become its replacement, such as "?".
	 */
	public static String convert2String(InputStream stream, String sourceEncoding, String targetEncoding) throws IOException {
		String text;
		try (InputStream in = stream) {
			text = new String(in.readAllBytes(), Charset.forName(sourceEncoding));
		}
		Charset target = Charset.forName(targetEncoding);
		return new String(text.getBytes(target), target);
	}
}
