package com.midadex.framework.vertex.util;

import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.util.Iterator;

/**
 * Walks depth first over the vertices that have no group yet, one step a call, along all their
 * edges. Each step records in the annotation graph the vertex it came from (PREVIOUS_IN_SEQUENCE),
 * which the walk goes back to when a vertex has no ungrouped neighbour left. The caller puts each
 * current vertex in a group before the next step.
 */
public class VertexWalkerGroupBased {

	private final Graph annotations;

	public VertexWalkerGroupBased(Graph annotations) {
		this.annotations = annotations;
	}

	/** Moves the compound vertex to the next ungrouped vertex of the walk, or to null at its end. */
	public void getNextVertex(CompoundVertex compoundVertex) {
		Vertex vertex = compoundVertex.getVertex();
		while (vertex != null) {
			for (Iterator<Edge> iter = vertex.getEdgeIterator(); iter.hasNext();) {
				Vertex target = iter.next().getTargetVertex();
				if (target.getGroup() == null) {
					annotations.findOrCreateVertex(target.getType(), target.getName()).addDirectedEdge(OntProperty.PREVIOUS_IN_SEQUENCE, vertex);
					compoundVertex.setVertex(target);
					return;
				}
			}
			Edge back = compoundVertex.getAnnotation().getFirstEdge(OntProperty.PREVIOUS_IN_SEQUENCE);
			vertex = back == null ? null : back.getTargetVertex();
			compoundVertex.setVertex(vertex);
		}
	}
}
