package com.midadex.framework.vertex;

import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.vertex.impl.VertexTraceImpl;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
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
	/** The group, such as a cluster, that the vertex was put in; null when none. */
	private String group;
	/** The XML descriptions of the vertex by id, as XML text. */
	private final Map<String, String> descriptions = new LinkedHashMap<>();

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

	/** The name within its class, without the class. */
	public String getBaseName() {
		return name;
	}

	/** The vertex's id in RDF: its class, ".", and its name. */
	public String getID() {
		return OntClass.getName(type) + "." + name;
	}

	public void setProperty(VertexProperty prop, String value) {
		properties.put(prop, value);
	}

	/** The property's value, or null when the vertex has none. */
	public String getProperty(VertexProperty prop) {
		return properties.get(prop);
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

	public boolean hasEdge(OntProperty prop) {
		return getEdgeList(prop).length != 0;
	}

	/** The vertex's edges, as a new list. */
	public List<Edge> getEdges() {
		return new ArrayList<>(edges);
	}

	/** The vertex's edges of forward relations, as a new set, in the order they were added. */
	public Set<Edge> getForwardEdges() {
		return getEdges(false);
	}

	/** The vertex's edges of inverse relations, as a new set, in the order they were added. */
	public Set<Edge> getInverseEdges() {
		return getEdges(true);
	}

	private Set<Edge> getEdges(boolean inverse) {
		Set<Edge> list = new LinkedHashSet<>();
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

	/** The vertex's edges of the relation, in the order they were added. */
	public Edge[] getEdges(OntProperty prop) {
		return getEdgeList(prop);
	}

	/** The vertex's edges of any of the relations, in the order they were added. */
	public Edge[] getEdgeList(OntProperty... props) {
		List<OntProperty> selected = Arrays.asList(props);
		List<Edge> result = new ArrayList<>();
		for (Edge edge : edges) {
			if (selected.contains(edge.getEdgeType())) {
				result.add(edge);
			}
		}
		return result.toArray(new Edge[0]);
	}

	/** The first edge of the relation, or null when the vertex has none. */
	public Edge getFirstEdge(OntProperty prop) {
		for (Edge edge : edges) {
			if (edge.getEdgeType() == prop) {
				return edge;
			}
		}
		return null;
	}

	public Graph getOwnerGraph() {
		return ownerGraph;
	}

	public void setProperty(VertexProperty prop, int value) {
		setProperty(prop, String.valueOf(value));
	}

	/** The property's value as a number; 0 when the vertex has none. */
	public int getIntegerProperty(VertexProperty prop) {
		String value = properties.get(prop);
		return value == null ? 0 : Integer.parseInt(value);
	}

	/** The vertex's edges of the relation to vertices of the class. */
	public Edge[] getEdges(OntProperty prop, OntClass targetType) {
		List<Edge> list = new ArrayList<>();
		for (Edge edge : getEdgeList(prop)) {
			if (edge.getTargetType() == targetType) {
				list.add(edge);
			}
		}
		return list.toArray(new Edge[0]);
	}

	/** The target of the vertex's first edge of the relation to a vertex of the class, or null. */
	public Vertex getFirstVertex(OntProperty prop, OntClass targetType) {
		Edge[] edges = getEdges(prop, targetType);
		return edges.length == 0 ? null : edges[0].getTargetVertex();
	}

	/** The target of the vertex's first edge of the first of the relations that it has, or null. */
	public Vertex getFirstVertex(OntProperty... props) {
		for (OntProperty prop : props) {
			Edge[] edges = getEdgeList(prop);
			if (edges.length != 0) {
				return edges[0].getTargetVertex();
			}
		}
		return null;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	/** True when the vertex holds an edge of a forward relation. */
	public boolean hasForwardEdge() {
		return !getForwardEdges().isEmpty();
	}

	/** True when the vertex holds an edge of an inverse relation: another vertex relates to it. */
	public boolean hasInverseEdge() {
		return !getInverseEdges().isEmpty();
	}

	/** True when the property has the value. */
	public boolean testProperty(VertexProperty prop, String value) {
		return value.equals(properties.get(prop));
	}

	/** Adds an edge of the edge's relation to the edge's target, and the inverse back (see addEdge). */
	public void addEdge(Edge edge) {
		addEdge(edge.getEdgeType(), edge.getTargetVertex());
	}

	/**
	 * Takes the vertex out of its graph: it drops its edges and the edges back to it of the vertices
	 * it relates to, and the graph no longer holds it.
	 */
	public void deactivate() {
		ownerGraph.removeVertex(this);
	}

	/** Sets the property, as setProperty: a vertex holds one value a property. */
	public void addProperty(VertexProperty prop, String value) {
		setProperty(prop, value);
	}

	/** Adds the edge and its mirror, the inverse edge back, as addEdge. */
	public void addMirroredEdge(OntProperty prop, Vertex target) {
		addEdge(prop, target);
	}

	/** Adds the edge as addEdge, the forward edge carrying the trace of where the relation was found. */
	public void addTracedRel(OntProperty prop, Vertex target, VertexTraceImpl trace) {
		addEdge(prop, target);
		for (Edge edge : edges) {
			if (edge.getEdgeType() == prop && edge.getTargetVertex() == target) {
				edge.setTrace(trace);
			}
		}
	}

	/** Keeps the XML text as the vertex's description under the id, such as "logic-model". */
	public void setXMLDescription(String id, String xml) {
		descriptions.put(id, xml);
	}

	/** Keeps the element, as XML text, as the vertex's description under the id. */
	public void setXMLDescription(String id, ASTElement elem) {
		setXMLDescription(id, elem.serialize());
	}

	/**
	 * The description under the id, read anew as the root of its own document, or null when there
	 * is none: changes to it stay on the vertex only when set back.
	 */
	public ASTElement getXMLDescription(String id) {
		String xml = descriptions.get(id);
		return xml == null ? null : new ASTDocument(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	/** True when the vertex has an edge of the relation to a vertex of the class. */
	public boolean hasEdge(OntProperty prop, OntClass targetType) {
		return getEdges(prop, targetType).length != 0;
	}

	public boolean hasProperty(VertexProperty prop) {
		return properties.containsKey(prop);
	}
}
