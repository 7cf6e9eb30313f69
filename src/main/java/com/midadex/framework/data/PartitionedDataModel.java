package com.midadex.framework.data;

import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Variable names, each with the terms its description is partitioned into, root term first;
 * written as JSON: {"entries": {"CUST_ID": ["CUSTOMER", "ID"]}}.
 */
public class PartitionedDataModel {

	@Expose
	private final SortedMap<String, List<String>> entries = new TreeMap<>();

	public void addEntry(String name, List<String> terms) {
		entries.put(name, terms);
	}
}
