package com.midadex.framework.metrics;

import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;

import java.io.IOException;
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

	void flushAndClose(PrintWriter out);
}
