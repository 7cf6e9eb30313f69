package com.midadex.framework.metrics;

import com.google.gson.Gson;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * ITaskSupport over an input and an output adapter. Supplemental files are named by parameters
 * whose values are paths under the source's root.
 */
public class TaskSupportImpl implements ITaskSupport {

	private final IAdapterInput source;
	private final IAdapterOutput target;
	private final boolean lastFile;

	/** A support outside a batch: its source is the last one. */
	public TaskSupportImpl(IAdapterInput source, IAdapterOutput target) {
		this(source, target, true);
	}

	public TaskSupportImpl(IAdapterInput source, IAdapterOutput target, boolean lastFile) {
		this.source = source;
		this.target = target;
		this.lastFile = lastFile;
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
	public PrintWriter getPrintWriter() throws IOException {
		return target.getPrintWriter();
	}

	@Override
	public PrintWriter getNamedSupplementalPrintWriter(String name, String fileName) throws IOException {
		return target.getPrintWriter(new File(getParameterFile(name), fileName).getPath());
	}

	@Override
	public PrintWriter getSupplementalPrintWriter(String name) throws IOException {
		return target.getPrintWriter(getParameterFile(name).getPath());
	}

	@Override
	public InputStream getSupplementalFileInputStream(String name) throws IOException {
		return new BufferedInputStream(new FileInputStream(getParameterFile(name)));
	}

	@Override
	public <T> T getOrCreateSupplementalJsonSource(String name, Class<T> clazz) throws Exception {
		File file = getParameterFile(name);
		if (!file.isFile()) {
			return clazz.getDeclaredConstructor().newInstance();
		}
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(reader, clazz);
		}
	}

	@Override
	public boolean isLastFile() {
		return lastFile;
	}

	@Override
	public void flushAndClose(PrintWriter out) {
		out.flush();
		out.close();
	}

	/** The file that the named parameter gives, read under the source's root when relative. */
	private File getParameterFile(String name) {
		File file = new File(getParameterValue(name));
		return file.isAbsolute() ? file : new File(source.getRoot(), file.getPath());
	}
}
