package com.midadex.framework.metrics;

import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.enumeration.ViewMode;
import com.midadex.framework.vertex.Graph;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.List;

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

	/** The source, read as an RDF graph. */
	Graph getGraphMain() throws IOException;

	PrintWriter getPrintWriter() throws IOException;

	/**
	 * A writer on fileName under the directory that the named parameter gives, in the encoding of
	 * the task's target-encoding parameter when it has one.
	 */
	PrintWriter getNamedSupplementalPrintWriter(String name, String fileName) throws IOException;

	void flushAndClose(PrintWriter out);

	void flushAndClose(OutputStream out) throws IOException;

	/** A writer on the target file, whose path mirrors the source's path under the source root. */
	PrintWriter getMirroredPrintWriter() throws IOException;

	/** A writer on the file that the named parameter gives. */
	PrintWriter getSupplementalPrintWriter(String name) throws IOException;

	OutputStream getNamedSupplementalFileOutputStream(String name, String fileName) throws IOException;

	/** A stream on the file that the named parameter gives; null when there is no such file. */
	InputStream getSupplementalFileInputStream(String name) throws IOException;

	boolean supplementalFileExists(String name);

	/** The lines of the file that the named parameter gives; none when there is no such file. */
	List<String> getSupplementalTextAsList(String name) throws IOException;

	boolean hasParameter(String name);

	String getSupplementalFileCanonicalPath(String name) throws IOException;

	/** The JSON file that the named parameter gives, read as the class; a new one (null for an array) when there is no such file. */
	<T> T getOrCreateSupplementalJsonSource(String name, Class<T> clazz) throws Exception;

	/** The short paths of all sources of the batch. */
	List<String> getCases();

	/** True when the source is the last that the task runs on in its batch. */
	boolean isLastFile();

	void showStatus(String label, String value);

	void showStatus(String label, int value);

	void showWarning(String label, String value);

	/** A writer on the file that the named parameter gives, as getSupplementalPrintWriter. */
	PrintWriter getSupplementalMirroredPrintWriter(String name) throws IOException;

	/** A new, empty graph of the task, named after name. */
	Graph getLocalGraph(String name);

	/**
	 * The RDF file that the named parameter gives, read as a graph named after graphName; a new,
	 * empty graph when there is no such file. The graph is not written back: callers write it.
	 */
	Graph getOrCreateSupplementalGraph(String name, String graphName) throws IOException;

	/** The graph field that the named parameter names, created when there is none. */
	Graph getSingletonGraph(String name);

	/**
	 * Releases a graph that the task is done with: the support holds no graph, so this shows it
	 * released, and the graph keeps its vertices for a caller that still holds it.
	 */
	void removeGraph(Graph graph);

	/** True when the source is the first that the task runs on in its batch. */
	boolean isFirstFile();

	void showDebug(String label, String value);

	void showError(String label, Object value);

	/** The file that the named parameter gives. */
	File getSupplementalFile(String name);

	/**
	 * True when the file that the named parameter gives exists, its path taken as it is (not under
	 * the workflow's directory); a path "resource:" + name names a resource on the class path.
	 */
	boolean supplementalFileExistsWithAbsolutePath(String name);

	/**
	 * The JSON file that the named parameter gives, its path taken as in
	 * supplementalFileExistsWithAbsolutePath, read as the class; null when there is no such file.
	 */
	<T> T getOrCreateSupplementalJsonSourceWithAbsolutePath(String name, Class<T> clazz) throws Exception;

	/** The calls graph: the graph field "calls", created when there is none. */
	Graph getGraphCalls();

	/** The group graph: the graph field "group", or null when there is none. */
	Graph getGraphGroup();

	/** A new, empty local graph of calls. */
	Graph getGraphLocalCall();

	/** A new, empty local graph of jumps. */
	Graph getGraphLocalGoto();

	/** The source's path under its source root, without its extension, with "." for each "/". */
	String getShortDottedFilePath();

	/** True when fileName exists under the directory that the named parameter gives. */
	boolean namedSupplementalFileExists(String name, String fileName);

	/**
	 * The RDF file fileName under the directory that the named parameter gives, read as a graph
	 * named after graphName; a new, empty graph when there is no such file.
	 */
	Graph getOrCreateNamedSupplementalGraph(String name, String fileName, String graphName) throws IOException;

	/** Reports a case the task does not handle yet. */
	void showFixMe(String label, String value);

	/** Writes the object as JSON to the file that the named parameter gives, when it is given. */
	void saveToJson(String name, Object object) throws IOException;

	/** Writes the text to fileName under the directory that the named parameter gives, when it is given. */
	void saveStringTo(String text, String name, String fileName) throws IOException;

	/**
	 * Writes the graph as GraphML, its vertices labelled in the view mode, and as RDF, each to the
	 * file that its named parameter gives, when it is given.
	 */
	void saveToGraphmlAndRdf(String nameGraphml, String nameRdf, Graph graph, ViewMode viewMode) throws IOException;
}
