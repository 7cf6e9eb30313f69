/*
 * Holds one shared, name-sorted map from a name to its NamePurpose, with the map marked for Gson
 * serialization.
 */
package com.midadex.common.legacy.tools.singleton;

import com.google.gson.annotations.Expose;
import com.midadex.common.legacy.tools.tika.singleton.NamePurpose;

import java.util.SortedMap;
import java.util.TreeMap;

// this class collects names and their NamePurpose
public class NamePurposeMap
{
	private static final NamePurposeMap _this  = new NamePurposeMap();
	public static NamePurposeMap getInstance()
	{
		return _this ;
	}

	@Expose
	private final SortedMap<String,NamePurpose> map = new TreeMap<String,NamePurpose>();

	public boolean containsKey(String key)
	{
		return map.containsKey(key);
	}

	/**
	 * Adding a key that is already present replaces its earlier NamePurpose rather than keeping
	 * both.
	 */
	public void addContent(String key,NamePurpose namePurpose)
	{
		map.put(key,namePurpose);
	}
}
