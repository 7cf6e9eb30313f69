package com.midadex.framework.enumeration;

/**
 * How a graph view names its vertices: BASE_NAME by the vertex's name, FULL_NAME by its class,
 * ".", and its name.
 */
public enum ViewMode {
	BASE_NAME, FULL_NAME
}
