/*
 * Holds a string map from DD names to values, with lookups by name and a reverse lookup from value
 * to name.
 */
package com.midadex.common.mainframe;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

public class DDMap {

	@Expose
	final Map<String, String>	mapDDNames 		= new HashMap<>();

	
	public void put( String ddName, String value)
	{
		mapDDNames.put(ddName, value);
	}
	
	public boolean containsKey( String dsn)
	{
		return mapDDNames.containsKey(dsn);
	}
	
	public String getValue( String dsn)
	{
		return mapDDNames.get(dsn);
	}
	
	public int size() { return mapDDNames.size();}
	
	/**
	 * Scans the entries for a case-insensitive value match, so with SYSIN mapped to my.data,
	 * MY.DATA gives SYSIN, and no match gives null.
	 */
	public String getKey( String fileId)
	{
		String result = null;
		
		for (String key : mapDDNames.keySet())
		{
			if ( mapDDNames.get(key).equalsIgnoreCase(fileId))
			{
				result = key;
				break;
			}
		}
		
		
		
		return result;
	}

}
