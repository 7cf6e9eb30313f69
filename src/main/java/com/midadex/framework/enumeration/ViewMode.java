package com.midadex.framework.enumeration;

/**
 * How a graph view names its vertices: BASE_NAME by the vertex's name, FULL_NAME by its class,
 * ".", and its name, SHORT_NAME by the part of its name after the last ".".
 */
public enum ViewMode {
	BASE_NAME, FULL_NAME, SHORT_NAME
}
