package com.midadex.framework.vertex.edge;

import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.vertex.Vertex;

/**
 * A step of a walk: the vertex it came from, the relation it followed and the vertex it reached.
 * The step onto the start vertex has no source and no relation.
 */
public class VertexTriple {

	private final Vertex source;
	private final OntProperty edgeType;
	private final Vertex target;

	public VertexTriple(Vertex source, OntProperty edgeType, Vertex target) {
		this.source = source;
		this.edgeType = edgeType;
		this.target = target;
	}

	public Vertex getTargetVertex() {
		return target;
	}

	public String getTargetBaseName() {
		return target.getBaseName();
	}

	/** Source base name, relation and target base name joined by "-->"; the target's alone for the start. */
	@Override
	public String toString() {
		return source == null ? target.getBaseName() : source.getBaseName() + "-->" + edgeType + "-->" + target.getBaseName();
	}
}
