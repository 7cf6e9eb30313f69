package com.midadex.framework.constants;

/**
 * The properties a vertex holds, one value each.
 */
public enum VertexProperty {
	CATEGORY, DESIGNATION, DIMENSION, END, EXTERNAL_CALLS, FILE, IMMUTABLE, LANGUAGE, LINE_COUNT, NAME, PATH,
	POSITION, SOURCEFILEEXISTS, START, TEXT, TRACEABILITY, TYPE, VALUE, VARIABLE_NAME, WALKED
}
