/*
 * Builds small in-memory module graphs by hand and runs two clustering classes on them directly.
 * ClusterAnalyzer writes RDF files through a FileAdapterOutput into the temporary directory.
 * VertexClusterAnalysis changes the graph itself, adding container vertices and CONTAINED_BY
 * edges. The helpers create vertices by name, so an edge may name vertices that were never listed.
 */
package com.midadex.common.vertex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.midadex.common.task.VertexClusterAnalysis;
import com.midadex.common.vertex.cluster.ClusterAnalyzer;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.core.FileAdapterOutput;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.factory.VertexFactory;
import com.midadex.framework.vertex.factory.VertexPersistence;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The cluster library classes that no task of their own runs, on graphs built here.
 */
class ClusterLibraryTest {

	/**
	 * Folder that the analyzer's FileAdapterOutput writes into.
	 */
	@TempDir
	Path dir;

	/**
	 * Each call makes a new memory graph holding one MODULE vertex for each name.
	 */
	private static Graph graph(String... names) {
		Graph g = VertexFactory.getInstance().createGraph(VertexPersistence.MEMORY_BASED_VERTEX, "lib");
		for (String name : names) {
			g.findOrCreateVertex(OntClass.MODULE, name);
		}
		return g;
	}

	/**
	 * addEdge also records the inverse on the target, as the USED_BY lines in the expected RDF
	 * show.
	 */
	private static void edge(Graph g, String from, OntProperty prop, String to) {
		g.findOrCreateVertex(OntClass.MODULE, from).addEdge(prop, g.findOrCreateVertex(OntClass.MODULE, to));
	}

	@Test
	void clusterAnalyzerWritesTheUsesClosureOfEachUnusedModuleThatUsesOthers() throws Exception {
		// MAIN uses A, A and B use each other, and MAIN only calls ALONE, so ALONE has no USES or
		// USED_BY edge.
		Graph g = graph("MAIN", "A", "B", "ALONE");
		edge(g, "MAIN", OntProperty.USES, "A");
		edge(g, "A", OntProperty.USES, "B");
		edge(g, "B", OntProperty.USES, "A");
		edge(g, "MAIN", OntProperty.CALLS, "ALONE");
		// The output is closed before the directory is listed and read.
		FileAdapterOutput target = new FileAdapterOutput("out", dir.toFile(), "rdf", null);
		new ClusterAnalyzer(g).cluster(target);
		target.close();
		// Only MAIN is used by nobody while using others: A and B are used, and ALONE uses
		// nothing, so one file is written.
		assertEquals(1, Files.list(dir).count());
		// MAIN.rdf holds MAIN, A and B with their USES and USED_BY edges; the walk stops at the
		// A-B cycle, and neither the CALLS edge nor ALONE appears. The regex strips everything up
		// to the opening rdf:RDF tag, and the closing tag.
		assertEquals("  <vertex:MODULE rdf:ID=\"MODULE.MAIN\">\n    <edge:USES rdf:resource=\"#MODULE.A\"/>\n  </vertex:MODULE>\n"
				+ "  <vertex:MODULE rdf:ID=\"MODULE.A\">\n    <edge:USED_BY rdf:resource=\"#MODULE.MAIN\"/>\n"
				+ "    <edge:USES rdf:resource=\"#MODULE.B\"/>\n    <edge:USED_BY rdf:resource=\"#MODULE.B\"/>\n  </vertex:MODULE>\n"
				+ "  <vertex:MODULE rdf:ID=\"MODULE.B\">\n    <edge:USED_BY rdf:resource=\"#MODULE.A\"/>\n"
				+ "    <edge:USES rdf:resource=\"#MODULE.A\"/>\n  </vertex:MODULE>\n",
				Files.readString(dir.resolve("MAIN.rdf")).replaceAll("(?s)^.*?<rdf:RDF[^>]*>\n|</rdf:RDF>\n$", ""));
	}

	/**
	 * Name of the container that the first CONTAINED_BY edge of the module points to.
	 */
	private static String container(Graph g, String name) {
		return g.findOrCreateVertex(OntClass.MODULE, name).getFirstEdge(OntProperty.CONTAINED_BY).getTargetVertex().getName();
	}

	@Test
	void vertexClusterAnalysisJoinsTheContainerOfTheFirstContainedTargetAndLinksTheOthersUnderIt() throws Exception {
		// P calls Q, S calls T, and U calls both Q and T, so U links the two pairs.
		Graph g = graph("P", "Q", "S", "T", "U");
		edge(g, "P", OntProperty.CALLS, "Q");
		edge(g, "S", OntProperty.CALLS, "T");
		edge(g, "U", OntProperty.CALLS, "Q");
		edge(g, "U", OntProperty.CALLS, "T");
		new VertexClusterAnalysis(g).execute();
		// P and Q form Cluster.0 and S and T form Cluster.1; U joins Cluster.0, the container of
		// Q, its first target already in a cluster.
		assertEquals("Cluster.0 Cluster.0 Cluster.1 Cluster.1 Cluster.0", container(g, "P") + " " + container(g, "Q") + " "
				+ container(g, "S") + " " + container(g, "T") + " " + container(g, "U"));
		// The other container that U reaches, Cluster.1, is put under Cluster.0 rather than merged
		// into it.
		Vertex cluster1 = g.findOrCreateVertex(OntClass.CONTAINER, "Cluster.1");
		assertEquals("Cluster.0", cluster1.getFirstEdge(OntProperty.CONTAINED_BY).getTargetVertex().getName());
		// Taking two elements and then finding none shows that exactly two containers exist.
		Iterator<Vertex> containers = g.getIterator(OntClass.CONTAINER);
		containers.next();
		containers.next();
		assertFalse(containers.hasNext());
	}
}
