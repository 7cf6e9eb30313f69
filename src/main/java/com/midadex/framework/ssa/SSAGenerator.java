package com.midadex.framework.ssa;

import java.util.HashMap;
import java.util.Map;

/**
 * Static single assignment names: each assignment to a variable gives it a new version, named
 * name + "_" + version. A variable not yet assigned is at version 0 ("x_0").
 */
public class SSAGenerator {

	private final Map<String, Integer> versions = new HashMap<>();

	/** The variable's current name. */
	public String getName(String name) {
		return name + "_" + versions.getOrDefault(name, 0);
	}

	/** Moves the variable to its next version, and gives its name. */
	public String incrementName(String name) {
		versions.merge(name, 1, Integer::sum);
		return getName(name);
	}

	/** Puts every variable back at version 0. */
	public void reset() {
		versions.clear();
	}
}
