package com.midadex.framework.file;

import com.google.gson.annotations.Expose;

import java.util.Map;
import java.util.TreeMap;

/**
 * The files that were turned into the token-XML sources of a run, as JSON: "files" maps each
 * source's name (its file name without extension) to the path of the original file.
 */
public class ProcessedFiles {

	@Expose
	private Map<String, String> files = new TreeMap<>();

	/** The original path of the source of the name; the path given when it is not listed. */
	public String getFilePath(String fileName, String filePath) {
		return files.getOrDefault(fileName, filePath);
	}
}
