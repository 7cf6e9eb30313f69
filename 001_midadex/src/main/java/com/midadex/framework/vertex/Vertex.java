package com.midadex.framework.vertex;

import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A vertex of an ontology class, named uniquely within its class in its graph. It holds its
 * properties and its edges, forward and inverse, in the order they were added.
 */
public class Vertex {

	private final Graph ownerGraph;
	private final OntClass type;
	private final String name;
	final Map<VertexProperty, String> properties = new EnumMap<>(VertexProperty.class);
	final Set<Edge> edges = new LinkedHashSet<>();

	Vertex(Graph ownerGraph, OntClass type, String name) {
		this.ownerGraph = ownerGraph;
		this.type = type;
		this.name = name;
	}

	public OntClass getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	/** The vertex's id in RDF: its class, ".", and its name. */
	public String getID() {
		return OntClass.getName(type) + "." + name;
	}

	public void setProperty(VertexProperty prop, String value) {
		properties.put(prop, value);
	}

	/** Stores the vertex in its graph. */
	public void save() {
		ownerGraph.store(this);
	}

	/** Adds the edge to the target, and the target's inverse edge back, when the relation has one. */
	public void addEdge(OntProperty prop, Vertex target) {
		addDirectedEdge(prop, target);
		OntProperty inverse = OntProperty.getInverse(prop);
		if (inverse != null) {
			target.addDirectedEdge(inverse, this);
		}
	}

	/** Adds the edge to the target alone. */
	public void addDirectedEdge(OntProperty prop, Vertex target) {
		edges.add(new Edge(this, prop, target));
	}

	/** The vertex's edges; removing through the iterator removes the edge from this vertex only. */
	public Iterator<Edge> getEdgeIterator() {
		return edges.iterator();
	}

	/** The number of edges the vertex holds. */
	public int checkEdgeCount() {
		return edges.size();
	}

	/** The vertex's name within its class. */
	public String getBaseName() {
		return name;
	}

	public boolean hasEdge(OntProperty prop) {
		return !getEdgeList(prop).isEmpty();
	}

	/** The vertex's edges of the relations given, as a new list. */
	public List<Edge> getEdgeList(OntProperty... props) {
		List<Edge> list = new ArrayList<>();
		for (Edge edge : edges) {
			if (Arrays.asList(props).contains(edge.getEdgeType())) {
				list.add(edge);
			}
		}
		return list;
	}

	/** The vertex's edges, as a new list. */
	public List<Edge> getEdges() {
		return new ArrayList<>(edges);
	}

	/** The vertex's edges of forward relations, as a new list. */
	public List<Edge> getForwardEdges() {
		return getEdges(false);
	}

	/** The vertex's edges of inverse relations, as a new list. */
	public List<Edge> getInverseEdges() {
		return getEdges(true);
	}

	private List<Edge> getEdges(boolean inverse) {
		List<Edge> list = new ArrayList<>();
		for (Edge edge : edges) {
			if (edge.getEdgeType().isInverse() == inverse) {
				list.add(edge);
			}
		}
		return list;
	}

	/** Removes the edge, and the target's inverse edge back, when the relation has one. */
	public void deleteEdgeAndInverse(Edge edge) {
		edges.remove(edge);
		OntProperty inverse = OntProperty.getInverse(edge.getEdgeType());
		if (inverse != null) {
			edge.getTargetVertex().edges.remove(new Edge(edge.getTargetVertex(), inverse, this));
		}
	}

	/** The vertex's edges of the relation, as a new array. */
	public Edge[] getEdges(OntProperty prop) {
		return getEdgeList(prop).toArray(new Edge[0]);
	}

	/** The target of the vertex's first edge of the relation, or null when it has none. */
	public Vertex getFirstVertex(OntProperty prop) {
		List<Edge> list = getEdgeList(prop);
		return list.isEmpty() ? null : list.get(0).getTargetVertex();
	}

	/** True when the vertex holds an edge of a forward relation. */
	public boolean hasForwardEdge() {
		return !getForwardEdges().isEmpty();
	}
}
