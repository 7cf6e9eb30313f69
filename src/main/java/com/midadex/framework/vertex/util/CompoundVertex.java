package com.midadex.framework.vertex.util;

import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

/**
 * The current vertex of a walk joined with its annotation: the vertex of the same class and name
 * in an annotation graph, which records the walk's way back.
 */
public class CompoundVertex {

	private Vertex vertex;
	private final Graph annotations;

	public CompoundVertex(Vertex vertex, Graph annotations) {
		this.vertex = vertex;
		this.annotations = annotations;
	}

	/** The current vertex; null when the walk has ended. */
	public Vertex getVertex() {
		return vertex;
	}

	public void setVertex(Vertex vertex) {
		this.vertex = vertex;
	}

	/** The annotation of the current vertex, found or created. */
	Vertex getAnnotation() {
		return annotations.findOrCreateVertex(vertex.getType(), vertex.getName());
	}
}
