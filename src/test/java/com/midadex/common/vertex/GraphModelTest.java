/*
 * Checks the edge rules of the in-memory graph: addEdge records the inverse relation,
 * addDirectedEdge records one direction until initalize adds the rest, and VertexMerger copies
 * vertices, properties and edges onto a target graph. The rdf helper serializes a graph and strips
 * the document wrapper, so the tests can compare vertices and edges as text in output order.
 */
package com.midadex.common.vertex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.factory.VertexFactory;
import com.midadex.framework.vertex.factory.VertexPersistence;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

/**
 * The rules of the graph model that the graph tasks rest on.
 */
class GraphModelTest {

	/**
	 * Each call makes a separate memory graph, so one test's graphs do not share vertices.
	 */
	private static Graph graph(String id) {
		return VertexFactory.getInstance().createGraph(VertexPersistence.MEMORY_BASED_VERTEX, id);
	}

	/**
	 * The regex removes everything up to the opening rdf:RDF tag, and the closing tag, leaving
	 * only the vertex elements.
	 */
	private static String rdf(Graph graph) {
		StringWriter sw = new StringWriter();
		graph.toRDF(new PrintWriter(sw));
		return sw.toString().replaceAll("(?s)^.*?<rdf:RDF[^>]*>\n|</rdf:RDF>\n$", "");
	}

	@Test
	void anEdgeBringsItsInverseOnlyWhenTheRelationHasOneAndIsHeldOnce() {
		Graph g = graph("edges");
		Vertex a = g.findOrCreateVertex(OntClass.MODULE, "A");
		Vertex b = g.findOrCreateVertex(OntClass.MODULE, "B");
		// CALLS adds CALLED_BY on b, so the explicit CALLED_BY on the next line adds nothing new.
		a.addEdge(OntProperty.CALLS, b);
		b.addEdge(OntProperty.CALLED_BY, a);
		a.addEdge(OntProperty.DETAILS_AT, b);
		// a holds CALLS and DETAILS_AT and b only CALLED_BY, so DETAILS_AT gets no inverse: 2 and
		// 1.
		assertEquals(2, a.checkEdgeCount());
		assertEquals(1, b.checkEdgeCount());
		assertEquals(OntProperty.HELD_BY, OntProperty.getInverse(OntProperty.HOLDS));
		assertEquals(OntProperty.HOLDS, OntProperty.getInverse(OntProperty.HELD_BY));
	}

	@Test
	void initalizeGivesEachEdgeItsInverse() {
		Graph g = graph("init");
		Vertex a = g.findOrCreateVertex(OntClass.MODULE, "A");
		// Only the given direction is stored: a calls itself, and a is USED_BY v.
		a.addDirectedEdge(OntProperty.CALLS, a);
		a.addDirectedEdge(OntProperty.USED_BY, g.findOrCreateVertex(OntClass.VARIABLE, "v"));
		// initalize appends each missing inverse after the edges already held: CALLED_BY on a and
		// USES on v.
		g.initalize();
		assertEquals("  <vertex:MODULE rdf:ID=\"MODULE.A\">\n    <edge:CALLS rdf:resource=\"#MODULE.A\"/>\n"
				+ "    <edge:USED_BY rdf:resource=\"#VARIABLE.v\"/>\n    <edge:CALLED_BY rdf:resource=\"#MODULE.A\"/>\n"
				+ "  </vertex:MODULE>\n  <vertex:VARIABLE rdf:ID=\"VARIABLE.v\">\n    <edge:USES rdf:resource=\"#MODULE.A\"/>\n"
				+ "  </vertex:VARIABLE>\n", rdf(g));
	}

	@Test
	void mergerImportsVerticesWithPropertiesAndEdgesOntoThoseOfTheSameClassAndName() throws Exception {
		// The target starts with A, whose PATH is "old", so the merge has to update it in place.
		Graph target = graph("target");
		target.findOrCreateVertex(OntClass.MODULE, "A").setProperty(VertexProperty.PATH, "old");
		Graph source = graph("source");
		Vertex a = source.findOrCreateVertex(OntClass.MODULE, "A");
		a.setProperty(VertexProperty.PATH, "new");
		a.addEdge(OntProperty.CALLS, source.findOrCreateVertex(OntClass.MODULE, "B"));
		// The array ends with a null entry; the merge writes A's new PATH over the old one,
		// creates B in the target and gives the CALLS edge its inverse.
		new VertexMerger(target).mergeIn(new Graph[] { source, null });
		assertEquals("  <vertex:MODULE rdf:ID=\"MODULE.A\" vertex:PATH=\"new\">\n    <edge:CALLS rdf:resource=\"#MODULE.B\"/>\n"
				+ "  </vertex:MODULE>\n  <vertex:MODULE rdf:ID=\"MODULE.B\">\n    <edge:CALLED_BY rdf:resource=\"#MODULE.A\"/>\n"
				+ "  </vertex:MODULE>\n", rdf(target));
	}
}
