package com.midadex.framework.vertex.populate;

import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The anchors of a trace: for each source file, by its name without extension, the names of the
 * data items whose writes the trace starts from. Read from JSON: {"anchors": {"PROG1": ["CUST-ID"]}}.
 */
public class TraceAnchorMap {

	@Expose
	private Map<String, List<String>> anchors = new TreeMap<>();

	/** The anchor names of the file; none when it has no anchors. */
	public List<String> getAnchors(String fileName) {
		return anchors.getOrDefault(fileName, List.of());
	}
}
