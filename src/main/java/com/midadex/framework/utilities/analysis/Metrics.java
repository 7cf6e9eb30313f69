package com.midadex.framework.utilities.analysis;

import com.google.gson.annotations.Expose;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The code metrics of the files of one language, by file path.
 */
public class Metrics {

	@Expose
	private final SortedMap<String, MetricsItem> files = new TreeMap<>();

	public void clear() {
		files.clear();
	}

	/** A new item for the file, in place of any item it had. */
	public MetricsItem addMetricsItem(String filePath) {
		MetricsItem item = new MetricsItem();
		files.put(filePath, item);
		return item;
	}
}
