package com.midadex.framework.vertex;

import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.vertex.impl.VertexTraceImpl;

import java.util.Objects;

/**
 * A typed relation that a vertex holds to a target vertex. Edges are equal when they join the
 * same vertices by the same relation.
 */
public class Edge {

	private final Vertex source;
	private final OntProperty edgeType;
	private final Vertex target;
	/** Where the relation was found; null when it carries no trace. */
	private VertexTraceImpl trace;

	Edge(Vertex source, OntProperty edgeType, Vertex target) {
		this.source = source;
		this.edgeType = edgeType;
		this.target = target;
	}

	public OntProperty getEdgeType() {
		return edgeType;
	}

	public Vertex getTargetVertex() {
		return target;
	}

	public OntClass getTargetType() {
		return target.getType();
	}

	public String getTargetBaseName() {
		return target.getBaseName();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Edge && ((Edge) obj).source == source && ((Edge) obj).edgeType == edgeType
				&& ((Edge) obj).target == target;
	}

	@Override
	public int hashCode() {
		return Objects.hash(System.identityHashCode(source), edgeType, System.identityHashCode(target));
	}

	VertexTraceImpl getTrace() {
		return trace;
	}

	void setTrace(VertexTraceImpl trace) {
		this.trace = trace;
	}
}
