/*
 * Gives a task its source, target, parameters, supplemental files and graphs through one object,
 * by forwarding to one input adapter and one output adapter. Parameters, file names and the main
 * graph come from the source, and plain writers come from the target. Supplemental files are found
 * by getParameterFile, which reads a parameter's value as a path and puts a relative one under the
 * source's root; every supplemental read, write and existence check, except the two absolute-path
 * methods, goes through it. Graphs come from the source's loader, from the shared graph container,
 * or as new local graphs from the vertex factory. The run index and run count let a task tell the
 * first and last runs of a batch.
 */
package com.midadex.framework.metrics;

import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.enumeration.ViewMode;
import com.midadex.framework.graphml.GraphFilter;
import com.midadex.framework.graphml.GraphFilterDefault;
import com.midadex.framework.graphml.GraphmlUtils;
import com.midadex.framework.gson.GsonHelper;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.utilities.FileWalker;
import com.midadex.framework.utilities.StreamUtilities;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.factory.GraphContainer;
import com.midadex.framework.vertex.factory.VertexFactory;
import com.midadex.framework.vertex.factory.VertexPersistence;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * ITaskSupport over an input and an output adapter. Supplemental files are named by parameters
 * whose values are paths under the source's root.
 */
public class TaskSupportImpl implements ITaskSupport {

	/** The prefix of a supplemental path that names a resource on the class path. */
	private static final String RESOURCE = "resource:";

	private final IAdapterInput source;
	private final IAdapterOutput target;
	/**
	 * The short paths of the batch's sources, returned as they are by getCases; an empty list
	 * outside a batch.
	 */
	private final List<String> cases;
	/**
	 * Counts from 0; isFirstFile tests it against 0 and isLastFile against runs - 1.
	 */
	private final int run;
	private final int runs;

	/** A support outside a batch: its source is the only one the task runs on. */
	public TaskSupportImpl(IAdapterInput source, IAdapterOutput target) {
		// Run 0 of 1 makes isFirstFile and isLastFile both true for the single source.
		this(source, target, Collections.emptyList(), 0, 1);
	}

	/**
	 * A support for run number run (from 0) of the runs of a task over its batch, whose sources
	 * have the short paths given.
	 */
	public TaskSupportImpl(IAdapterInput source, IAdapterOutput target, List<String> cases, int run, int runs) {
		this.source = source;
		this.target = target;
		this.cases = cases;
		this.run = run;
		this.runs = runs;
	}

	@Override
	public IAdapterInput getSource() {
		return source;
	}

	@Override
	public IAdapterOutput getTarget() {
		return target;
	}

	@Override
	public String getParameterValue(String name) {
		return source.getParameterValue(name);
	}

	@Override
	public String getFileName() {
		return source.getFileName();
	}

	@Override
	public String getFileExtension() {
		return source.getExtension();
	}

	@Override
	public String getShortFilePath() {
		return source.getRelativePath();
	}

	@Override
	public Graph getGraphMain() throws IOException {
		// Each call loads the graph again from the source's stream, named by the source's file
		// name.
		return source.loadAsGraph(source.getFileName(), source.getStream());
	}

	@Override
	public File getSupplementalFile(String name) {
		return getParameterFile(name);
	}

	@Override
	public PrintWriter getPrintWriter() throws IOException {
		return target.getPrintWriter();
	}

	@Override
	public PrintWriter getNamedSupplementalPrintWriter(String name, String fileName) throws IOException {
		// A non-empty "target-encoding" makes the writer encode in that charset over a plain file
		// stream, so the target adapter is not used; otherwise the target writes the same path.
		String encoding = getParameterValue("target-encoding");
		if (!encoding.isEmpty()) {
			return new PrintWriter(new OutputStreamWriter(getNamedSupplementalFileOutputStream(name, fileName), encoding));
		}
		// fileName is taken as a path inside the folder that the parameter names.
		return target.getPrintWriter(new File(getParameterFile(name), fileName).getPath());
	}

	@Override
	public void flushAndClose(PrintWriter out) {
		out.flush();
		out.close();
	}

	@Override
	public void flushAndClose(OutputStream out) throws IOException {
		out.flush();
		out.close();
	}

	@Override
	public PrintWriter getMirroredPrintWriter() throws IOException {
		return target.getPrintWriter();
	}

	@Override
	public PrintWriter getSupplementalPrintWriter(String name) throws IOException {
		return target.getPrintWriter(getParameterFile(name).getPath());
	}

	@Override
	public OutputStream getNamedSupplementalFileOutputStream(String name, String fileName) throws IOException {
		File file = new File(getParameterFile(name), fileName);
		// Parent folders are made first, so a file name that holds subfolders not yet made still
		// opens.
		file.getParentFile().mkdirs();
		return new FileOutputStream(file);
	}

	@Override
	public InputStream getSupplementalFileInputStream(String name) throws IOException {
		// Gives null, not an exception, when the parameter is absent or its path is not a regular
		// file; the caller closes the stream.
		return supplementalFileExists(name) ? new BufferedInputStream(new FileInputStream(getParameterFile(name))) : null;
	}

	@Override
	public boolean supplementalFileExists(String name) {
		// hasParameter is checked first, so no path is built for a parameter that is absent.
		return hasParameter(name) && getParameterFile(name).isFile();
	}

	@Override
	public List<String> getSupplementalTextAsList(String name) throws IOException {
		List<String> lines = new ArrayList<>();
		if (supplementalFileExists(name)) {
			// Lines come in file order without their line ends; a missing file gives an empty
			// list.
			FileWalker fw = new FileWalker(getSupplementalFileInputStream(name));
			while (fw.hasNext()) {
				lines.add(fw.next());
			}
			fw.close();
		}
		return lines;
	}

	@Override
	public boolean hasParameter(String name) {
		return source.hasParameter(name);
	}

	@Override
	public String getSupplementalFileCanonicalPath(String name) throws IOException {
		// Backslashes become "/", so "C:\data\x.json" is given as "C:/data/x.json".
		return getParameterFile(name).getCanonicalPath().replace("\\", "/");
	}

	@Override
	public <T> T getOrCreateSupplementalJsonSource(String name, Class<T> clazz) throws Exception {
		if (!supplementalFileExists(name)) {
			// A missing file gives a new instance from the no-argument constructor, or null for an
			// array class, which has no such constructor.
			return clazz.isArray() ? null : clazz.getDeclaredConstructor().newInstance();
		}
		// The whole file is read as UTF-8, and the stream is closed, before Gson parses it.
		return GsonHelper.fromJson(StreamUtilities.InputStream2String(getSupplementalFileInputStream(name)), clazz);
	}

	@Override
	public List<String> getCases() {
		return cases;
	}

	@Override
	public boolean isLastFile() {
		// With runs 3, only run 2 is the last.
		return run == runs - 1;
	}

	@Override
	public void showStatus(String label, String value) {
		CoreLogger.showStatus(label, value);
	}

	@Override
	public void showStatus(String label, int value) {
		CoreLogger.showStatus(label, value);
	}

	@Override
	public void showWarning(String label, String value) {
		CoreLogger.showWarning(label, value);
	}

	/** The file that the named parameter gives, read under the source's root when relative. */
	private File getParameterFile(String name) {
		File file = new File(getParameterValue(name));
		// A relative value such as "out/a.json" under root R gives R/out/a.json; an absolute value
		// is kept as it is.
		return file.isAbsolute() ? file : new File(source.getRoot(), file.getPath());
	}

	@Override
	public PrintWriter getSupplementalMirroredPrintWriter(String name) throws IOException {
		return getSupplementalPrintWriter(name);
	}

	@Override
	public Graph getLocalGraph(String name) {
		// Each call makes a new in-memory graph named "LOCAL_VERTEX_FIELD:" + name, and passes
		// this support to the factory.
		return VertexFactory.getInstance().createGraph(VertexPersistence.EXTENDED_MEMORY_BASED_VERTEX,
				"LOCAL_VERTEX_FIELD:" + name, this);
	}

	@Override
	public Graph getOrCreateSupplementalGraph(String name, String graphName) throws IOException {
		if (!supplementalFileExists(name)) {
			// Without the file, an empty local graph named graphName is given, so the caller
			// always gets a graph.
			return getLocalGraph(graphName);
		}
		return source.loadAsGraph(graphName, getSupplementalFileInputStream(name));
	}

	@Override
	public Graph getSingletonGraph(String name) {
		// The shared graph is found by the parameter's value, not by its name.
		return GraphContainer.getInstance().findOrCreateExtendedMemoryGraph(getParameterValue(name));
	}

	@Override
	public void removeGraph(Graph graph) {
		showStatus("Removing Graph", graph.getFieldID());
	}

	@Override
	public boolean isFirstFile() {
		return run == 0;
	}

	@Override
	public void showDebug(String label, String value) {
		CoreLogger.showDebug(label, value);
	}

	@Override
	public void showError(String label, Object value) {
		// String.valueOf lets a null value be logged as "null".
		CoreLogger.showError(label, String.valueOf(value));
	}

	@Override
	public boolean supplementalFileExistsWithAbsolutePath(String name) {
		// Unlike supplementalFileExists, the value is not put under the source's root.
		String path = getParameterValue(name);
		if (!hasParameter(name)) {
			return false;
		}
		// A value such as "resource:maps/a.json" is looked up as "maps/a.json" on the class path.
		if (path.startsWith(RESOURCE)) {
			return TaskSupportImpl.class.getClassLoader().getResource(path.substring(RESOURCE.length())) != null;
		}
		return new File(path).isFile();
	}

	@Override
	public <T> T getOrCreateSupplementalJsonSourceWithAbsolutePath(String name, Class<T> clazz) throws Exception {
		if (!supplementalFileExistsWithAbsolutePath(name)) {
			// A missing file gives null here, not a new instance as
			// getOrCreateSupplementalJsonSource gives.
			return null;
		}
		String path = getParameterValue(name);
		InputStream in = path.startsWith(RESOURCE)
				? TaskSupportImpl.class.getClassLoader().getResourceAsStream(path.substring(RESOURCE.length()))
				: new FileInputStream(path);
		return GsonHelper.fromJson(StreamUtilities.InputStream2String(in), clazz);
	}

	@Override
	public Graph getGraphCalls() {
		return GraphContainer.getInstance().findOrCreateExtendedMemoryGraph("calls");
	}

	@Override
	public Graph getGraphGroup() {
		return GraphContainer.getInstance().getGraph("group");
	}

	@Override
	public Graph getGraphLocalCall() {
		return getLocalGraph("call");
	}

	@Override
	public Graph getGraphLocalGoto() {
		return getLocalGraph("goto");
	}

	@Override
	public String getShortDottedFilePath() {
		// "src/app/Main.cbl" gives "src.app.Main".
		return FilenameUtils.removeExtension(getShortFilePath()).replace('/', '.');
	}

	@Override
	public boolean namedSupplementalFileExists(String name, String fileName) {
		// The file is looked for inside the folder that the parameter names.
		return hasParameter(name) && new File(getParameterFile(name), fileName).isFile();
	}

	@Override
	public Graph getOrCreateNamedSupplementalGraph(String name, String fileName, String graphName) throws IOException {
		if (!namedSupplementalFileExists(name, fileName)) {
			return getLocalGraph(graphName);
		}
		return source.loadAsGraph(graphName, new BufferedInputStream(new FileInputStream(new File(getParameterFile(name), fileName))));
	}

	@Override
	public void showFixMe(String label, String value) {
		CoreLogger.showFixMe(label, value);
	}

	@Override
	public void saveToJson(String name, Object object) throws IOException {
		// Nothing is written when the parameter is absent; saveStringTo and saveToGraphmlAndRdf
		// follow the same rule.
		if (hasParameter(name)) {
			PrintWriter out = getSupplementalPrintWriter(name);
			out.print(GsonHelper.toJsonFormatted(object));
			flushAndClose(out);
		}
	}

	@Override
	public void saveStringTo(String text, String name, String fileName) throws IOException {
		if (hasParameter(name)) {
			PrintWriter out = getNamedSupplementalPrintWriter(name, fileName);
			out.print(text);
			flushAndClose(out);
		}
	}

	@Override
	public void saveToGraphmlAndRdf(String nameGraphml, String nameRdf, Graph graph, ViewMode viewMode) throws IOException {
		// Each output is written only when its own parameter is set, so a call may write both, one
		// or neither.
		if (hasParameter(nameGraphml)) {
			// The filter carries the view mode to the GraphML builder.
			GraphFilter filter = new GraphFilterDefault();
			filter.setViewMode(viewMode);
			PrintWriter out = getSupplementalPrintWriter(nameGraphml);
			GraphmlUtils.buildGraphmlForwardFromGraph(graph, out, filter);
			flushAndClose(out);
		}
		if (hasParameter(nameRdf)) {
			PrintWriter out = getSupplementalPrintWriter(nameRdf);
			graph.toRDF(out);
			flushAndClose(out);
		}
	}
}
