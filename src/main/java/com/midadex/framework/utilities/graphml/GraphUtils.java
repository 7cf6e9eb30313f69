package com.midadex.framework.utilities.graphml;

import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Reshapes and orders the vertices of graphs.
 */
public class GraphUtils {

	/**
	 * Removes each vertex that has exactly one forward edge and is not one of the kept vertices,
	 * joining the vertices that relate to it straight to its one target by that edge's relation.
	 * What stays are the kept vertices, those that branch, and the vertices without forward edges:
	 * a chain A, A.B, A.B.C that ends at the kept A.B.C leaves A.B.C alone.
	 */
	public static void collapseGraphToBranchPoints(Graph graph, Set<Vertex> keep) {
		for (Vertex vertex : graph.getVertices()) {
			Set<Edge> forward = vertex.getForwardEdges();
			if (forward.size() != 1 || keep.contains(vertex)) {
				continue;
			}
			Edge edge = forward.iterator().next();
			for (Edge inverse : vertex.getInverseEdges()) {
				inverse.getTargetVertex().addEdge(edge.getEdgeType(), edge.getTargetVertex());
			}
			graph.removeVertex(vertex);
		}
	}

	/** The vertices as a new list, in the order of their base names. */
	public static List<Vertex> sortByBaseName(List<Vertex> vertices) {
		List<Vertex> list = new ArrayList<>(vertices);
		list.sort(Comparator.comparing(Vertex::getBaseName));
		return list;
	}
}
