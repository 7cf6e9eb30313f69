package com.midadex.framework.container;

import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Names, each with a list of values; read from JSON such as {"NAME": ["value", ...]}.
 */
public class NameValueListPairData extends TreeMap<String, List<String>> {

	private static final long serialVersionUID = 1L;

	public Set<String> getKeys() {
		return keySet();
	}
}
