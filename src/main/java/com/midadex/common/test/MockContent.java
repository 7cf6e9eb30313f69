package com.midadex.common.test;

import com.midadex.framework.utilities.StreamUtilities;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Simple mock class for holding content created by the producer.
 */
public class MockContent {

	/**
	 * printWriter writes into stringWriter; content is a separate buffer filled only by
	 * appendContent.
	 */
	private final PrintWriter printWriter;
	private final StringWriter stringWriter;
	private final String name;
	private final StringBuffer content = new StringBuffer();

	/**
	 * Constructor for test class.
	 * 
	 * @param name
	 *            Name of the mock content.
	 */
	public MockContent(String name) {
		this.name = name;
		stringWriter = new StringWriter();
		printWriter = new PrintWriter(stringWriter);
	}

	/**
	 * Return the print writer.
	 * 
	 * @return the Print Writer.
	 */
	public PrintWriter getPrintWriter() {
		return printWriter;
	}

	/**
	 * Return the string writer.
	 * 
	 * @return the String Writer.
	 */
	public StringWriter getStringWriter() {
		return stringWriter;
	}

	/**
	 * Return the name of the MockContent.
	 * 
	 * @return the name of the MockContent.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Generate input stream from either the content that was written or
	 * the appended content.
	 * 
	 * @return an InputStream.
	 */
	public InputStream getInputStream() {
		// Written output wins, so appended content is read only when nothing was written through
		// the writers. The writers are flushed first so all printed text is read.
		if (stringWriter != null) {
			stringWriter.flush();
		}
		if (printWriter != null) {
			printWriter.flush();
		}
		final String written = stringWriter.toString();
		if (!written.isEmpty()) {
			return StreamUtilities.stringToInputStream(written.toString());
		} else {
			return StreamUtilities.stringToInputStream(content.toString());
		}
	}

	/**
	 * Append content to the MockContent.
	 * 
	 * @param value
	 *            the content to add (used if nothing was written through
	 *            the PrintWriter/StringWriter).
	 */
	public void appendContent(String value) {
		content.append(value);
	}

	/**
	 * Flush the PrintWriter and StringWriter.
	 */
	public void flush() {
		stringWriter.flush();
		printWriter.flush();
	}
}
