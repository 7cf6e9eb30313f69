package com.midadex.common.test;

import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.ParameterSettings;
import com.midadex.framework.standalone.SortedName2ParameterSettings;
import com.midadex.framework.utilities.FileUtilities;
import com.midadex.framework.utilities.StreamUtilities;
import com.midadex.framework.utilities.exception.NotImplementedException;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.exception.TaskException;
import com.midadex.framework.vertex.factory.VertexFactory;
import com.midadex.framework.vertex.factory.VertexPersistence;
import com.midadex.framework.vertex.persistence.rdf.VertexLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Mock the input properties of a task.
 */
public class MockInputAdapter implements IAdapterInput {

	/** Registered mock file system. */
	final MockFileSystem mockFileSystem = MockFileSystem.getInstance();

	/** Text content. */
	private final String text;

	/** Input stream. */
	private InputStream inputStream;

	/** Container for parameters. */
	private final SortedName2ParameterSettings parameters;

	/** The mock file name. */
	private String mockFileName = "MockFileName";

	/** The root value. */
	private String root = "";

	/**
	 * Set the root value.
	 * 
	 * @param root
	 *            the root value.
	 */
	public void setRoot(String root) {
		this.root = root;
	}

	/** Set the mock file name. */
	public void setMockFileName(String mockFileName) {
		this.mockFileName = mockFileName;
	}

	/**
	 * Create a mock input adapter remarkable mainly by a test parameterization.
	 * 
	 * @param text
	 *            the inline text to be provided.
	 * @param mapParameters
	 *            the parameters for the mock input adapter.
	 */
	public MockInputAdapter(String text, Map<String, String> mapParameters) {
		// Text mode: each getStream call builds a fresh stream from this text.
		this.text = text;
		inputStream = null;
		parameters = new SortedName2ParameterSettings();

		for (final String key : mapParameters.keySet()) {
			final String value = mapParameters.get(key);

			// A null value is stored as null settings, so getParameterValue returns null for it
			// instead of inventing a value.
			if (value == null) {
				parameters.put(key, (ParameterSettings) null);
			}
			else {
				parameters.put(key, new ParameterSettings(value, null));
			}
		}
	}

	/**
	 * Create a mock input adapter remarkable mainly by a test parameterization.
	 * 
	 * @param inputStream
	 *            Content of test parameter.
	 * @param mapParameters
	 *            Test parameter values.
	 * 
	 */
	public MockInputAdapter(InputStream inputStream, Map<String, String> mapParameters) {
		text = null;

		this.inputStream = inputStream;
		parameters = new SortedName2ParameterSettings();

		for (final String key : mapParameters.keySet()) {
			final String value = mapParameters.get(key);

			if (value == null) {
				parameters.put(key, (ParameterSettings) null);
			}
			else {
				parameters.put(key, new ParameterSettings(value, null));
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public InputStream getStream() {
		try {
			if (inputStream != null) {
				// The held stream is reset before every return so each caller reads from its mark
				// or start. A stream without mark support makes reset fail, which surfaces as
				// TaskException.
				inputStream.reset();
				return inputStream;
			}
			else {
				return StreamUtilities.stringToInputStream(text);
			}
		} catch (Exception e) {
			throw new TaskException(e);
		}
	}

	/**
	 * Not implemented for mock source.
	 */
	public Reader getReader() throws Exception {
		throw new NotImplementedException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFileName() {
		return mockFileName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getParameterValue(String name) {

		// An unknown name gets an invented value numbered by the current parameter count, and the
		// value is stored so repeated lookups agree. With two configured parameters, the first
		// unknown name yields "parameter-value-2".
		if (!parameters.containsKey(name)) {
			final String parameteValue = "parameter-value-" + parameters.size();
			parameters.put(name, new ParameterSettings(parameteValue, null));
		}

		final ParameterSettings ps = parameters.get(name);
		if (ps == null) {
			return null;
		}
		else {
			return ps.getValue();
		}
	}

	/**
	 * Not implemented for mock source.
	 */
	@Override
	public String[] getParameterValues(String vertexFieldGroup) throws Exception {
		throw new NotImplementedException();
	}

	/**
	 * Not implemented for mock source.
	 */
	@Override
	public String getFullPath() {
		throw new NotImplementedException();
	}

	/**
	 * Not implemented for mock source.
	 */
	public String getExtension() {
		throw new NotImplementedException();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getRoot() {
		return root;
	}

	/**
	 * Not implemented for mock source.
	 */
	@Override
	public String getRelativePath() {
		throw new NotImplementedException();
	}

	/**
	 * Not implemented for mock source.
	 */
	public String getEncoding() {
		throw new NotImplementedException();
	}

	/**
	 * Not implemented for mock source.
	 */
	public String getRootDirectory() {
		throw new NotImplementedException();
	}

	/**
	 * Not implemented for mock source.
	 */
	public Graph loadAsGraph(VertexPersistence vertexPersistence) {
		throw new NotImplementedException();
	}

	/**
	 * Not implemented for mock source.
	 */
	public Graph loadAsGraph(String relativeRdfPath) throws Exception {
		throw new NotImplementedException();
	}

	/**
	 * Not implemented for mock source.
	 */
	public ASTDocument loadAsAstDocument(String relativeAstPath)
			throws Exception {

		throw new NotImplementedException();
	}

	/**
	 * Not implemented for mock source.
	 */
	public String getContextRoot() {
		throw new NotImplementedException();
	}

	/**
	 * Not implemented for mock source.
	 */
	public String getRequiredParameterValue(String name, String task) {
		throw new NotImplementedException();
	}

	/**
	 * Not implemented for mock source.
	 */
	public File getFileWithoutEncodingConversion(String path) {
		throw new NotImplementedException();
	}

	/**
	 * Not implemented for mock source.
	 */
	public void close() {
		throw new NotImplementedException();
	}

	/**
	 * Not implemented for mock source.
	 */
	public String asString() throws UnsupportedEncodingException, IOException {
		throw new NotImplementedException();
	}

	/**
	 * Not implemented for mock source.
	 */
	public Set<String> getParameterNames() {
		throw new NotImplementedException();
	}

	/**
	 * Not implemented for mock source.
	 */
	@Override
	public void addLocalToGlobalParameters() {
		throw new NotImplementedException();
	}

	/**
	 * Not implemented for mock source.
	 */
	@Override
	public void addToGlobalParameters(String sourceTrainingSet, String string) {
		throw new NotImplementedException();
	}

	/**
	 * Not implemented for mock source.
	 */
	public String getSourceRoot() {
		throw new NotImplementedException();
	}

	/**
	 * Not implemented for mock source.
	 */
	public Date getLastModificationDate() {
		throw new NotImplementedException();
	}

	/**
	 * Set the input stream.
	 */
	public void setStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Graph loadAsGraph(String graphName, InputStream stream) {
		// No task support is passed to the graph factory on this path.
		return loadAsGraphLocal(graphName, stream, null);
	}

	/**
	 * Load the graph from the stream into a memory based graph.
	 */
	private Graph loadAsGraphLocal(String graphName, InputStream stream, ITaskSupport support) {
		// No stream gives no graph.
		if (stream != null) {
			// The graph id is the prefix plus the graph name after FileUtilities.removeExtension.
			final String id = "LOCAL_VERTEX_FIELD:" + FileUtilities.removeExtension(graphName);
			final Graph graph = VertexFactory.getInstance().createGraph(VertexPersistence.EXTENDED_MEMORY_BASED_VERTEX, id, support);
			final VertexLoader loader = new VertexLoader(graph);
			loader.loadContent(stream);

			return graph;
		}
		else {
			return null;
		}
	}

	/**
	 * Return the parameter settings for the named parameter.
	 */
	public ParameterSettings getParameterSettings(String name) {

		// Unlike getParameterValue, no value is invented here; both absent names and null-valued
		// ones give null.
		if (parameters.hasKey(name)) {
			return parameters.get(name);
		}
		else {
			return null;
		}
	}

	/**
	 * Load the graph from the stream, using the given task support.
	 */
	public Graph loadAsGraph(String graphName, InputStream stream, ITaskSupport support) {
		return loadAsGraphLocal(graphName, stream, support);
	}
}
