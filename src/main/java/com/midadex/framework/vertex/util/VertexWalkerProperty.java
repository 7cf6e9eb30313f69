package com.midadex.framework.vertex.util;

import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Vertex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Walks depth first from a start vertex along all its edges, and marks each vertex it visits with
 * the WALKED property, the start's name. A marked vertex is never visited again, by this walk or
 * any later one, so walks from every vertex in turn visit each vertex once.
 */
public class VertexWalkerProperty implements Iterable<Vertex> {

	private final Vertex start;

	public VertexWalkerProperty(Vertex start) {
		this.start = start;
	}

	/** The vertices not yet marked, each marked as it is returned; edges are followed in their order. */
	@Override
	public Iterator<Vertex> iterator() {
		Deque<Vertex> stack = new ArrayDeque<>();
		stack.push(start);
		return new Iterator<Vertex>() {
			public boolean hasNext() {
				while (!stack.isEmpty() && stack.peek().getProperty(VertexProperty.WALKED) != null) {
					stack.pop();
				}
				return !stack.isEmpty();
			}

			public Vertex next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				Vertex vertex = stack.pop();
				vertex.setProperty(VertexProperty.WALKED, start.getName());
				List<Vertex> targets = new ArrayList<>();
				for (Iterator<Edge> iter = vertex.getEdgeIterator(); iter.hasNext();) {
					targets.add(iter.next().getTargetVertex());
				}
				for (int i = targets.size() - 1; i >= 0; i--) {
					stack.push(targets.get(i));
				}
				return vertex;
			}
		};
	}
}
