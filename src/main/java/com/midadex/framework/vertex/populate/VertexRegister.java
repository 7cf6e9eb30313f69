package com.midadex.framework.vertex.populate;

import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The vertices that stand for each AST element a model was built from, in the order they were
 * registered.
 */
public class VertexRegister {

	private final Map<ASTElement, Set<Vertex>> vertices = new HashMap<>();
	/** The graph whose vertices are registered; null when they may be of any graph. */
	private final Graph graph;

	public VertexRegister() {
		this(null);
	}

	/** A register of the graph's vertices: a vertex registered is the graph's own of its class and name. */
	public VertexRegister(Graph graph) {
		this.graph = graph;
	}

	public void register(ASTElement elem, Vertex vertex) {
		vertices.computeIfAbsent(elem, e -> new LinkedHashSet<>()).add(graph == null ? vertex : graph.findOrCreateVertex(vertex));
	}

	/**
	 * The first vertex of the element, or else of its nearest ancestor that has one; null when none
	 * has.
	 */
	public Vertex findFirstVertexAncestorOrSelf(ASTElement elem) {
		for (ASTElement e = elem; e != null; e = e.getParent()) {
			Set<Vertex> set = vertices.get(e);
			if (set != null) {
				return set.iterator().next();
			}
		}
		return null;
	}

	/** The vertices of the element whose classes are among the given ones, as a new set. */
	public Set<Vertex> getVertexSet(ASTElement elem, Set<OntClass> types) {
		Set<Vertex> set = new LinkedHashSet<>();
		for (Vertex vertex : vertices.getOrDefault(elem, Set.of())) {
			if (types.contains(vertex.getType())) {
				set.add(vertex);
			}
		}
		return set;
	}
}
