/*
 * Gives a task one source file of a batch and the parameters it runs with. Paths come back with
 * "/" separators, and the relative path is measured from the batch's source root. A parameter is
 * looked up in the batch's own settings before the settings shared by all batches.
 * addLocalToGlobalParameters and addToGlobalParameters write into the shared settings, so batches
 * that run later see those values.
 */
package com.midadex.framework.core;

import com.midadex.framework.standalone.ParameterSettings;
import com.midadex.framework.standalone.SortedName2ParameterSettings;
import com.midadex.framework.utilities.FileUtilities;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.exception.TaskException;
import com.midadex.framework.vertex.factory.VertexFactory;
import com.midadex.framework.vertex.factory.VertexPersistence;
import com.midadex.framework.vertex.persistence.rdf.VertexLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The input adapter of one source file of a batch. Parameters are read from the batch first,
 * then from those that earlier batches published.
 */
public class FileAdapterInput implements IAdapterInput {

	private final String root;
	private final File sourceRoot;
	/**
	 * Null for a run with no source file, which WorkflowRunner starts when a batch has no source,
	 * or when a run-once task finds no files.
	 */
	private final File file;
	private final SortedName2ParameterSettings localParameters;
	private final SortedName2ParameterSettings globalParameters;

	public FileAdapterInput(String root, File sourceRoot, File file,
			SortedName2ParameterSettings localParameters, SortedName2ParameterSettings globalParameters) {
		this.root = root;
		this.sourceRoot = sourceRoot;
		this.file = file;
		this.localParameters = localParameters;
		this.globalParameters = globalParameters;
	}

	@Override
	public InputStream getStream() {
		try {
			// The caller owns the returned stream and closes it; a missing or unreadable file
			// surfaces as a TaskException.
			return new BufferedInputStream(new FileInputStream(file));
		} catch (IOException e) {
			throw new TaskException(e);
		}
	}

	@Override
	public String getFileName() {
		return FileUtilities.removeExtension(file.getName());
	}

	@Override
	public String getExtension() {
		return FilenameUtils.getExtension(file.getName());
	}

	@Override
	public String getRelativePath() {
		return relativePath(sourceRoot, file);
	}

	/** The file's path under the root, with "/" separators. */
	static String relativePath(File root, File file) {
		// Both paths must be absolute, or both relative, for relativize to work; root "/src" and
		// file "/src/sub/a.cbl" give "sub/a.cbl".
		return FilenameUtils.separatorsToUnix(root.toPath().relativize(file.toPath()).toString());
	}

	@Override
	public String getFullPath() {
		return FilenameUtils.separatorsToUnix(file.getAbsolutePath());
	}

	@Override
	public String getRoot() {
		return root;
	}

	@Override
	public String getParameterValue(String name) {
		// A name the batch defines hides the shared one of the same name; a name found in neither
		// gives "".
		ParameterSettings settings = localParameters.hasKey(name) ? localParameters.get(name) : globalParameters.get(name);
		return settings == null ? "" : settings.getValue();
	}

	@Override
	public boolean hasParameter(String name) {
		return localParameters.hasKey(name) || globalParameters.hasKey(name);
	}

	@Override
	public String[] getParameterValues(String name) {
		// Each comma and each space separates, and a run of them counts as one: "a, b,c" gives
		// ["a", "b", "c"].
		return StringUtils.split(StringUtils.defaultString(getParameterValue(name)), ", ");
	}

	@Override
	public Graph loadAsGraph(String graphName, InputStream stream) {
		if (stream == null) {
			return null;
		}
		Graph graph = VertexFactory.getInstance().createGraph(VertexPersistence.EXTENDED_MEMORY_BASED_VERTEX,
				"LOCAL_VERTEX_FIELD:" + FileUtilities.removeExtension(graphName));
		new VertexLoader(graph).loadContent(stream);
		return graph;
	}

	@Override
	public void addLocalToGlobalParameters() {
		// Local values overwrite shared ones of the same name.
		globalParameters.putAll(localParameters);
	}

	@Override
	public void addToGlobalParameters(String name, String value) {
		globalParameters.put(name, new ParameterSettings(value, null));
	}
}
