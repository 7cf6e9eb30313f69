package com.midadex.framework.standalone;

import java.util.TreeMap;

/**
 * Task parameters by name, in name order.
 */
public class SortedName2ParameterSettings extends TreeMap<String, ParameterSettings> {

	private static final long serialVersionUID = 1L;

	public boolean hasKey(String name) {
		return containsKey(name);
	}
}
