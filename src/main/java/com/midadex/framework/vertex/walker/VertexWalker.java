package com.midadex.framework.vertex.walker;

import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.edge.VertexTriple;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Walks from a start vertex along the edges that its selector follows, breadth first, so nearer
 * vertices come first; each vertex is reached once. Each walk logs its steps to the log writer,
 * when there is one.
 */
public class VertexWalker {

	private final IEdgeSelector selector;
	private final Vertex start;
	private final PrintWriter log;

	public VertexWalker(IEdgeSelector selector, Vertex start, PrintWriter log) {
		this.selector = selector;
		this.start = start;
		this.log = log;
	}

	/** The steps of the walk in the order taken, starting with the step onto the start vertex. */
	public List<VertexTriple> getTriples() {
		List<VertexTriple> triples = new ArrayList<>();
		Set<Vertex> reached = new HashSet<>();
		reached.add(start);
		triples.add(new VertexTriple(null, null, start));
		for (int next = 0; next < triples.size(); next++) {
			Vertex vertex = triples.get(next).getTargetVertex();
			if (log != null) {
				log.println(triples.get(next));
			}
			for (Iterator<Edge> iter = vertex.getEdgeIterator(); iter.hasNext();) {
				Edge edge = iter.next();
				if (selector.follow(edge) && reached.add(edge.getTargetVertex())) {
					triples.add(new VertexTriple(vertex, edge.getEdgeType(), edge.getTargetVertex()));
				}
			}
		}
		return triples;
	}
	/** The vertices of the walk in the order reached, the start first: the targets of its triples. */
	public List<Vertex> getVertices() {
		List<Vertex> vertices = new ArrayList<>();
		for (VertexTriple triple : getTriples()) {
			vertices.add(triple.getTargetVertex());
		}
		return vertices;
	}
}
