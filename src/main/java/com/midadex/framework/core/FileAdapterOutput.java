package com.midadex.framework.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * The output adapter of one source file of a batch: its target file is the source's relative
 * path under the target root, with the target extension. Writers it opens are closed by close().
 */
public class FileAdapterOutput implements IAdapterOutput {

	private final String rootDirectory;
	private final File targetRoot;
	private final String extension;
	private final File file;
	private final List<PrintWriter> writers = new ArrayList<>();

	public FileAdapterOutput(String rootDirectory, File targetRoot, String extension, File file) {
		this.rootDirectory = rootDirectory;
		this.targetRoot = targetRoot;
		this.extension = extension;
		this.file = file;
	}

	@Override
	public void setStream(InputStream inputStream) throws Exception {
		file.getParentFile().mkdirs();
		try (InputStream in = inputStream) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@Override
	public PrintWriter getPrintWriter() throws IOException {
		return open(file);
	}

	@Override
	public PrintWriter getPrintWriter(String path) throws IOException {
		File f = new File(path);
		return open(f.isAbsolute() ? f : new File(targetRoot, path));
	}

	@Override
	public String getRootDirectory() {
		return rootDirectory;
	}

	@Override
	public String getExtension() {
		return extension;
	}

	@Override
	public String getFilePath() {
		return FilenameUtils.separatorsToUnix(file.getAbsolutePath());
	}

	/** Flushes and closes every writer this adapter opened. */
	public void close() {
		for (PrintWriter writer : writers) {
			writer.close();
		}
		writers.clear();
	}

	private PrintWriter open(File f) throws IOException {
		f.getAbsoluteFile().getParentFile().mkdirs();
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8));
		writers.add(writer);
		return writer;
	}
}
