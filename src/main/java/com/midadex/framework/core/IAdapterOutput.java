package com.midadex.framework.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

/**
 * The target side of a task: the target file of the current source.
 */
public interface IAdapterOutput {

	/** Copies the stream into the target file. */
	void setStream(InputStream inputStream) throws Exception;

	PrintWriter getPrintWriter() throws IOException;

	/** A writer on the path, read under the target root unless it is absolute. */
	PrintWriter getPrintWriter(String path) throws IOException;

	String getRootDirectory();

	/** The target file's path, with "/" separators. */
	String getFilePath();

	String getExtension() throws Exception;
}
