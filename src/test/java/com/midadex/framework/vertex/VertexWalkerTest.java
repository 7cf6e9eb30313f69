/*
 * Builds a four-module call graph in memory and checks the visiting order of two walkers.
 * VertexWalkerProperty marks what it visits, while VertexWalker follows only the edges its filter
 * accepts and logs each step.
 */
package com.midadex.framework.vertex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.vertex.factory.VertexFactory;
import com.midadex.framework.vertex.factory.VertexPersistence;
import com.midadex.framework.vertex.util.VertexWalkerProperty;
import com.midadex.framework.vertex.walker.VertexWalker;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

/**
 * The walk orders that the walker tasks rest on.
 */
class VertexWalkerTest {

	/** A calls B and C, B calls D, and D calls A back. */
	private static Vertex[] graph() {
		Graph g = VertexFactory.getInstance().createGraph(VertexPersistence.MEMORY_BASED_VERTEX, "walk");
		Vertex[] v = new Vertex[4];
		for (int i = 0; i < 4; i++) {
			v[i] = g.findOrCreateVertex(OntClass.MODULE, String.valueOf((char) ('A' + i)));
		}
		v[0].addEdge(OntProperty.CALLS, v[1]);
		v[0].addEdge(OntProperty.CALLS, v[2]);
		v[1].addEdge(OntProperty.CALLS, v[3]);
		v[3].addEdge(OntProperty.CALLS, v[0]);
		return v;
	}

	private static String walk(Iterable<Vertex> walker) {
		StringBuilder sb = new StringBuilder();
		walker.forEach(v -> sb.append(v.getName()));
		return sb.toString();
	}

	@Test
	void propertyWalkerGoesDepthFirstOverAllEdgesAndNoLaterWalkRevisitsWhatItMarked() {
		Vertex[] v = graph();
		// From B the walk reaches its caller A, then A's callee C, then D, which calls A. So this
		// walker follows edges in both directions.
		assertEquals("BACD", walk(new VertexWalkerProperty(v[1])));
		// Each visited vertex has WALKED set to the start vertex's name, here B.
		assertEquals("B", v[2].getProperty(VertexProperty.WALKED));
		// C was already marked by the walk from B, so a walk starting at C yields nothing.
		assertEquals("", walk(new VertexWalkerProperty(v[2])));
	}

	@Test
	void walkerGoesBreadthFirstAlongTheSelectedEdgesAndLogsEachStep() {
		Vertex[] v = graph();
		StringWriter log = new StringWriter();
		// The filter drops inverse edges, so from A only forward CALLS edges are taken: A, then B
		// and C, then D.
		VertexWalker walker = new VertexWalker(edge -> !edge.getEdgeType().isInverse(), v[0], new PrintWriter(log, true));
		StringBuilder sb = new StringBuilder();
		walker.getTriples().forEach(t -> sb.append(t.getTargetBaseName()));
		assertEquals("ABCD", sb.toString());
		// The log holds the start vertex, then one source-->type-->target line per edge taken.
		// Carriage returns are removed so the check holds under any line separator.
		assertEquals("A\nA-->CALLS-->B\nA-->CALLS-->C\nB-->CALLS-->D\n", log.toString().replace("\r", ""));
	}
}
