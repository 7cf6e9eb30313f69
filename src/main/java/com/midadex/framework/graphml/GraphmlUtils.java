package com.midadex.framework.graphml;

import com.midadex.framework.constants.OntClass;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.io.PrintWriter;
import java.util.Iterator;

/**
 * Writes graphs as GraphML.
 */
public class GraphmlUtils {

	/**
	 * Writes the graph as GraphML: each vertex is a node whose id is its RDF id, with its label in
	 * the filter's view mode and its class; each forward edge is a directed edge with its relation.
	 * Inverse edges, which repeat forward ones backwards, are left out.
	 */
	public static void buildGraphmlForwardFromGraph(Graph graph, PrintWriter out, GraphFilter filter) {
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.println("<graphml xmlns=\"http://graphml.graphdrawing.org/xmlns\">");
		out.println("  <key id=\"label\" for=\"node\" attr.name=\"label\" attr.type=\"string\"/>");
		out.println("  <key id=\"type\" for=\"node\" attr.name=\"type\" attr.type=\"string\"/>");
		out.println("  <key id=\"relation\" for=\"edge\" attr.name=\"relation\" attr.type=\"string\"/>");
		out.println("  <graph id=\"" + Graph.escape(graph.getFieldID()) + "\" edgedefault=\"directed\">");
		for (Iterator<Vertex> iter = graph.getIterator(); iter.hasNext();) {
			Vertex v = iter.next();
			out.println("    <node id=\"" + Graph.escape(v.getID()) + "\"><data key=\"label\">" + Graph.escape(filter.getLabel(v))
					+ "</data><data key=\"type\">" + OntClass.getName(v.getType()) + "</data></node>");
		}
		int count = 0;
		for (Iterator<Vertex> iter = graph.getIterator(); iter.hasNext();) {
			Vertex v = iter.next();
			for (Edge e : v.getForwardEdges()) {
				out.println("    <edge id=\"e" + count++ + "\" source=\"" + Graph.escape(v.getID()) + "\" target=\""
						+ Graph.escape(e.getTargetVertex().getID()) + "\"><data key=\"relation\">" + e.getEdgeType().name()
						+ "</data></edge>");
			}
		}
		out.println("  </graph>");
		out.println("</graphml>");
		out.flush();
	}
}
