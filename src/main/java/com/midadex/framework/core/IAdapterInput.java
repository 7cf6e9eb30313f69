package com.midadex.framework.core;

import com.midadex.framework.vertex.Graph;

import java.io.InputStream;

/**
 * The source side of a task: one source file and the task's parameters.
 */
public interface IAdapterInput {

	InputStream getStream();

	/** The source file's name without its extension. */
	String getFileName();

	String getExtension();

	/** The source file's path under the source root, with "/" separators. */
	String getRelativePath();

	/** The source file's absolute path, with "/" separators. */
	String getFullPath();

	/** The directory that relative paths of the workflow are read from. */
	String getRoot();

	/** The parameter's value, or "" when the task has no such parameter. */
	String getParameterValue(String name);

	/** True when the task has the parameter, whatever its value. */
	default boolean hasParameter(String name) {
		return getParameterValue(name) != null;
	}

	/** The parameter's value split at commas and spaces; none when the task has no such parameter. */
	String[] getParameterValues(String name) throws Exception;

	/** The graph that the RDF stream holds, named after graphName; the stream is closed. None for no stream. */
	Graph loadAsGraph(String graphName, InputStream stream);

	/** Publishes this task's parameters to the tasks after it. */
	void addLocalToGlobalParameters();

	void addToGlobalParameters(String name, String value);
}
