/*
 * A java.net.ContentHandler whose getContent returns null for every connection without reading
 * from it.
 */
package com.midadex.common.legacy.tools.tika;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

public class ContentHandlerExample extends ContentHandler {

	@Override
	public Object getContent(URLConnection urlc) throws IOException {
		return null;
	}

}
