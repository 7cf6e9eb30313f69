package com.midadex.framework.vertex;

import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexCharacteristics;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.vertex.factory.VertexPersistence;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * A graph of vertices, held by class and name in the order they were created. A graph of
 * NULL_VERTEX persistence stores no vertex: its vertices live only as long as their callers hold
 * them.
 */
public class Graph implements VertexCharacteristics {

	private final VertexPersistence persistence;
	private final String fieldID;
	private final Map<String, Vertex> vertices = new LinkedHashMap<>();
	/** The number of vertices toRDF writes between flushes of its writer; 0 flushes at the end only. */
	private int cacheThreshold;

	public Graph(VertexPersistence persistence, String fieldID) {
		this.persistence = persistence;
		this.fieldID = fieldID;
	}

	public String getFieldID() {
		return fieldID;
	}

	/** The vertices as they are when called; vertices created while iterating are not visited. */
	public Iterator<Vertex> getIterator() {
		return new ArrayList<>(vertices.values()).iterator();
	}

	/** The vertices of the class, as they are when called. */
	public Iterator<Vertex> getIterator(OntClass type) {
		List<Vertex> result = new ArrayList<>();
		for (Vertex vertex : vertices.values()) {
			if (vertex.getType() == type) {
				result.add(vertex);
			}
		}
		return result.iterator();
	}

	public Vertex findOrCreateVertex(OntClass type, String name) {
		Vertex vertex = vertices.get(OntClass.getName(type) + "." + name);
		if (vertex == null) {
			vertex = new Vertex(this, type, name);
			store(vertex);
		}
		return vertex;
	}

	void store(Vertex vertex) {
		if (persistence != VertexPersistence.NULL_VERTEX) {
			vertices.put(vertex.getID(), vertex);
		}
	}

	/**
	 * The vertex of this graph with the class and name of the given one, found or created. Its
	 * properties are copied, and with withEdges its edges too, to targets found or created here.
	 */
	public Vertex importVertex(Vertex source, boolean withEdges) {
		Vertex vertex = findOrCreateVertex(source.getType(), source.getName());
		vertex.properties.putAll(source.properties);
		if (withEdges) {
			for (Edge edge : source.edges) {
				Vertex target = edge.getTargetVertex();
				vertex.addDirectedEdge(edge.getEdgeType(), findOrCreateVertex(target.getType(), target.getName()));
			}
		}
		return vertex;
	}

	public void setCacheThreshold(int cacheThreshold) {
		this.cacheThreshold = cacheThreshold;
	}

	/** Completes the relations: each edge whose relation has an inverse gets the inverse edge back. */
	public void initalize() {
		for (Vertex vertex : vertices.values()) {
			for (Edge edge : new ArrayList<>(vertex.edges)) {
				OntProperty inverse = OntProperty.getInverse(edge.getEdgeType());
				if (inverse != null) {
					edge.getTargetVertex().addDirectedEdge(inverse, vertex);
				}
			}
		}
	}

	/** Writes the graph as RDF/XML (see VertexCharacteristics). */
	public void toRDF(PrintWriter out) {
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.println("<rdf:RDF xmlns:rdf=\"" + RDF_NS + "\" xmlns:vertex=\"" + VERTEX_NS + "\" xmlns:edge=\"" + EDGE_NS + "\">");
		int count = 0;
		for (Vertex vertex : vertices.values()) {
			String element = VERTEX_PREFIX + OntClass.getName(vertex.getType());
			out.print("  <" + element + " " + RDF_ID + "=\"" + escape(vertex.getID()) + "\"");
			for (Map.Entry<VertexProperty, String> property : vertex.properties.entrySet()) {
				out.print(" " + VERTEX_PREFIX + property.getKey().name() + "=\"" + escape(property.getValue()) + "\"");
			}
			if (vertex.edges.isEmpty()) {
				out.println("/>");
			} else {
				out.println(">");
				for (Edge edge : vertex.edges) {
					out.println("    <" + EDGE_PREFIX + edge.getEdgeType().name() + " " + RDF_RESOURCE + "=\"#"
							+ escape(edge.getTargetVertex().getID()) + "\""
							+ (edge.getTrace() == null ? "" : " " + EDGE_PREFIX + "trace=\"" + escape(edge.getTrace().toString()) + "\"") + "/>");
				}
				out.println("  </" + element + ">");
			}
			if (cacheThreshold > 0 && ++count % cacheThreshold == 0) {
				out.flush();
			}
		}
		out.println("</rdf:RDF>");
		out.flush();
	}

	/** The text as an XML attribute value; line breaks and tabs are kept as character references. */
	public static String escape(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\n': sb.append("&#10;"); break;
			case '\r': sb.append("&#13;"); break;
			case '\t': sb.append("&#9;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** The vertices of the class, in the order they were created. */
	public List<Vertex> getVertexList(OntClass type) {
		List<Vertex> list = new ArrayList<>();
		for (Vertex vertex : vertices.values()) {
			if (vertex.getType() == type) {
				list.add(vertex);
			}
		}
		return list;
	}

	/** The vertices, as a new list. */
	public List<Vertex> getVertices() {
		return new ArrayList<>(vertices.values());
	}

	/** The vertex of the class and name, or null. */
	public Vertex findVertex(OntClass type, String name) {
		return vertices.get(OntClass.getName(type) + "." + name);
	}

	/** The vertex of this graph with the class and name of the given one, or null. */
	public Vertex findVertex(Vertex vertex) {
		return findVertex(vertex.getType(), vertex.getName());
	}

	/**
	 * The vertex of this graph with the class and name of the given one, found or created; a created
	 * one gets the given one's properties.
	 */
	public Vertex findOrCreateVertex(Vertex vertex) {
		Vertex found = findVertex(vertex);
		return found != null ? found : importVertex(vertex, false);
	}

	/** The vertices whose names match the regular expression as a whole. */
	public Set<Vertex> findVertexFromRegEx(String regex) {
		Pattern pattern = Pattern.compile(regex);
		Set<Vertex> set = new LinkedHashSet<>();
		for (Vertex vertex : vertices.values()) {
			if (pattern.matcher(vertex.getName()).matches()) {
				set.add(vertex);
			}
		}
		return set;
	}

	/** Imports every vertex of the graph, with its properties and edges (see importVertex). */
	public void importGraph(Graph graph) {
		for (Vertex vertex : graph.getVertices()) {
			importVertex(vertex, true);
		}
	}

	/** Drops every vertex. */
	public void clear() {
		vertices.clear();
	}

	/** Drops the vertex, with its edges and the edges back to it of the vertices it relates to. */
	public void removeVertex(Vertex vertex) {
		for (Edge edge : vertex.getEdges()) {
			edge.getTargetVertex().edges.removeIf(back -> back.getTargetVertex() == vertex);
		}
		vertex.edges.clear();
		vertices.remove(vertex.getID());
	}

	/** Drops every vertex that holds no edge. */
	public void removeOrphans() {
		vertices.values().removeIf(vertex -> vertex.edges.isEmpty());
	}
}
