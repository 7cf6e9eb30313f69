package com.midadex.framework.data;

import com.midadex.framework.config.TreeResolverConfig;
import com.midadex.framework.enumeration.DisplayType;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.schema.NameValuePair;
import com.midadex.framework.utilities.ListNameValuePair;

import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Maps the names a trace is asked for, such as business terms, to the names of the program's data
 * items. The mapping is read from JSON files of names with values ({"list": [{"name": "CUSTOMER
 * ID", "value": "WS-CUST-ID"}]}, see ListNameValuePair); a name may map to several data items.
 */
public class DataMapper {

	private static final DataMapper INSTANCE = new DataMapper();

	private final Map<String, SortedSet<String>> mapping = new TreeMap<>();

	public static DataMapper getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads the mapping anew from the JSON files that the named parameters give, those of the
	 * second file added to the first's; a parameter with no file adds nothing. Returns how trees
	 * are resolved to the names of the mapping: as program text.
	 */
	public TreeResolverConfig loadDataMapping(ITaskSupport support, String... names) throws Exception {
		mapping.clear();
		for (String name : names) {
			if (support.supplementalFileExists(name)) {
				for (NameValuePair<String, String> pair : support.getOrCreateSupplementalJsonSource(name, ListNameValuePair.class).getList()) {
					mapping.computeIfAbsent(pair.getName(), k -> new TreeSet<>()).add(pair.getValue());
				}
			}
		}
		return new TreeResolverConfig(DisplayType.PROGRAM_TEXT);
	}

	/** The data items the name maps to; the name itself when it maps to none. */
	public Set<String> getDataNames(String name) {
		return mapping.getOrDefault(name, new TreeSet<>(Set.of(name)));
	}
}
