package com.midadex.framework.vertex.impl;

/**
 * The trace of a relation: the places in the source, as trace ids, where the relation was found.
 * RDF writes it as the edge's edge:trace attribute.
 */
public class VertexTraceImpl {

	private final String trace;

	public VertexTraceImpl(String trace) {
		this.trace = trace;
	}

	/** The trace as RDF writes it. */
	@Override
	public String toString() {
		return trace;
	}
}
