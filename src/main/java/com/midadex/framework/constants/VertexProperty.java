package com.midadex.framework.constants;

/**
 * The properties a vertex holds, one value each.
 */
public enum VertexProperty {
	CATEGORY, DESIGNATION, DIMENSION, END, EXTERNAL_CALLS, FILE, IMMUTABLE, LANGUAGE, LINE_COUNT, NAME, PATH,
	POSITION, SOURCEFILEEXISTS, START, TEXT, TRACEABILITY, TYPE, VALUE, VARIABLE_NAME, WALKED;

	/** The property of the name, as RDF writes it. */
	public static VertexProperty getEnum(String name) {
		return valueOf(name);
	}
}
