/*
 * Keeps one shared, sorted map from each source name to the sorted set of target names linked to
 * it. The map field is marked for Gson serialization.
 */
package com.midadex.common.legacy.tools.singleton;

import com.google.gson.annotations.Expose;

import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class DocumentLinkSingleton
{
	private static final DocumentLinkSingleton _this = new DocumentLinkSingleton();
	public static DocumentLinkSingleton getInstance()
	{
		return _this;
	}
	
	@Expose
	private final SortedMap<String,SortedSet<String>> map = new TreeMap<String,SortedSet<String>>();
	
	public void addLink(String source,String target)
	{
		// The target set is created the first time a source is seen, so linking the same pair
		// twice leaves a single entry.
		if( !map.containsKey(source))
			map.put(source, new TreeSet<String>());
		
		map.get(source).add(target);
	}
}
