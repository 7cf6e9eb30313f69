/*
 * Reads a stream line by line as UTF-8, keeping one line read ahead so that hasNext can answer
 * without reading.
 */
package com.midadex.framework.utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Walks the lines of a UTF-8 stream, without their line ends.
 */
public class FileWalker {

	private final BufferedReader reader;
	private String nextLine;

	public FileWalker(InputStream stream) throws UnsupportedEncodingException, IOException {
		reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
		// The first line is read here, so an empty stream makes hasNext false at once.
		nextLine = reader.readLine();
	}

	public boolean hasNext() {
		return nextLine != null;
	}

	public String next() throws IOException {
		String line = nextLine;
		// Reads the next line before returning the current one; null at the end ends the walk.
		nextLine = reader.readLine();
		return line;
	}

	public void close() throws IOException {
		reader.close();
	}
}
