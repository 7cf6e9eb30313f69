package com.midadex.framework.config;

import com.midadex.framework.enumeration.DisplayType;

/**
 * How a tree is resolved back to text.
 */
public class TreeResolverConfig {

	private final DisplayType displayType;

	public TreeResolverConfig(DisplayType displayType) {
		this.displayType = displayType;
	}
}
