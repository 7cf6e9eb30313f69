package com.midadex.framework.utilities.analysis;

import com.google.gson.annotations.Expose;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The code metrics of each language, written as JSON.
 */
public class MetricsCollection {

	@Expose
	private final SortedMap<String, Metrics> languages = new TreeMap<>();

	public Metrics findOrCreateMetrics(String language) {
		return languages.computeIfAbsent(language, key -> new Metrics());
	}
}
