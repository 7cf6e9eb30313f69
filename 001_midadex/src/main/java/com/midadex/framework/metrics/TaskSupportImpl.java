package com.midadex.framework.metrics;

import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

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

	/** The file that the named parameter gives, read under the source's root when relative. */
	private File getParameterFile(String name) {
		File file = new File(getParameterValue(name));
		return file.isAbsolute() ? file : new File(source.getRoot(), file.getPath());
	}
}
