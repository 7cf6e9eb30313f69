package com.midadex.framework.platform.independent;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * A print writer that ends lines with "\n" on every platform.
 */
public class PrintWriterCrossPlatform extends PrintWriter {

	public PrintWriterCrossPlatform(Writer out) {
		super(out);
	}

	@Override
	public void println() {
		write('\n');
	}
}
