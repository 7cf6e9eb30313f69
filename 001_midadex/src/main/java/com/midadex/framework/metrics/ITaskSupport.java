package com.midadex.framework.metrics;

import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

/**
 * The source, target, parameters and supplemental files of a task, through one object.
 */
public interface ITaskSupport {

	IAdapterInput getSource();

	IAdapterOutput getTarget();

	String getParameterValue(String name);

	String getFileName();

	String getFileExtension();

	/** The source's path under its source root. */
	String getShortFilePath();

	PrintWriter getPrintWriter() throws IOException;

	/** A writer on fileName under the directory that the named parameter gives. */
	PrintWriter getNamedSupplementalPrintWriter(String name, String fileName) throws IOException;

	/** A writer on the file that the named parameter gives. */
	PrintWriter getSupplementalPrintWriter(String name) throws IOException;

	/** A stream on the file that the named parameter gives. */
	InputStream getSupplementalFileInputStream(String name) throws IOException;

	/** The JSON file that the named parameter gives, read as the class; a new one when there is no such file. */
	<T> T getOrCreateSupplementalJsonSource(String name, Class<T> clazz) throws Exception;

	/** True when the source is the last of its batch. */
	boolean isLastFile();

	void flushAndClose(PrintWriter out);
}
