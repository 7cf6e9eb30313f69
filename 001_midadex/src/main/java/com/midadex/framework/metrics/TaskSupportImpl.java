package com.midadex.framework.metrics;

import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.gson.GsonHelper;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.utilities.StreamUtilities;
import com.midadex.framework.vertex.Graph;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.List;

/**
 * ITaskSupport over an input and an output adapter. Supplemental files are named by parameters
 * whose values are paths under the source's root.
 */
public class TaskSupportImpl implements ITaskSupport {

	private final IAdapterInput source;
	private final IAdapterOutput target;

	public TaskSupportImpl(IAdapterInput source, IAdapterOutput target) {
		this.source = source;
		this.target = target;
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
		return source.loadAsGraph(source.getFileName(), source.getStream());
	}

	/** The file that the named parameter gives. */
	public File getSupplementalFile(String name) {
		return getParameterFile(name);
	}

	@Override
	public PrintWriter getPrintWriter() throws IOException {
		return target.getPrintWriter();
	}

	@Override
	public PrintWriter getNamedSupplementalPrintWriter(String name, String fileName) throws IOException {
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
		file.getParentFile().mkdirs();
		return new FileOutputStream(file);
	}

	@Override
	public InputStream getSupplementalFileInputStream(String name) throws IOException {
		return new FileInputStream(getParameterFile(name));
	}

	@Override
	public boolean supplimentantalFileExists(String name) {
		return getParameterValue(name) != null && getParameterFile(name).isFile();
	}

	@Override
	public String getSupplementalFileCanonicalPath(String name) throws IOException {
		return getParameterFile(name).getCanonicalPath().replace("\\", "/");
	}

	@Override
	public <T> T getOrCreateSupplementalJsonSource(String name, Class<T> clazz) throws IOException {
		if (!supplimentantalFileExists(name)) {
			return null;
		}
		return GsonHelper.fromJson(StreamUtilities.InputStream2String(getSupplementalFileInputStream(name)), clazz);
	}

	@Override
	public List<String> getCases() {
		return source.getCases();
	}

	@Override
	public void showStatus(String label, String value) {
		CoreLogger.showStatus(label, value);
	}

	/** The file that the named parameter gives, read under the source's root when relative. */
	private File getParameterFile(String name) {
		File file = new File(getParameterValue(name));
		return file.isAbsolute() ? file : new File(source.getRoot(), file.getPath());
	}
}
