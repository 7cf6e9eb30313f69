/*
 * Builds small vertex graphs from a line format, writes them as RDF, and runs each propagation
 * task through a workflow batch over the global graph GLOBAL and the per-file graph SINGLE. The
 * job helper lays out the same folder each time, global.rdf, single/app/Main and one Java source,
 * and returns the RDF the task wrote, so each test asserts on ids and edges in that text. The last
 * two tests call PropagationPatterns and LouvainAnalysis directly on an in-memory graph.
 */
package com.midadex.common.patterns;

import static com.midadex.framework.core.WorkflowTestSupport.batch;
import static com.midadex.framework.core.WorkflowTestSupport.read;
import static com.midadex.framework.core.WorkflowTestSupport.run;
import static com.midadex.framework.core.WorkflowTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.common.test.MockEnvironment;
import com.midadex.common.test.MockInputAdapter;
import com.midadex.common.test.MockOutputAdapter;
import com.midadex.common.test.MockSupport;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.louvain.LouvainAnalysis;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.factory.VertexPersistence;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The propagation tasks, each run from a workflow on a global graph shaped as the analytics graph
 * builder leaves it, and the rules they rest on: the path reduction patterns and Louvain communities.
 */
class PropagationTasksTest {

	/** The global graph: the clusters of app.Main and javax.crypto, their transfer points and targets. */
	private static final String GLOBAL = "CLUSTER.app.Main CONTAINS TRANSFERTARGET.app.Main.main\n"
			+ "CLUSTER.app.Main CONTAINS TRANSFERTARGET.app.Main.run\nCLUSTER.app.Main CONTAINS TRANSFERPOINT.app.Main.0004_2\n"
			+ "CLUSTER.app.Main CONTAINS TRANSFERPOINT.app.Main.0009_5\n"
			+ "CLUSTER.javax.crypto CONTAINS TRANSFERTARGET.javax.crypto.Cipher.getInstance\n"
			+ "TRANSFERTARGET.app.Main.main PATH=app.Main.main\nTRANSFERTARGET.app.Main.run PATH=app.Main.run\n"
			+ "TRANSFERTARGET.javax.crypto.Cipher.getInstance PATH=javax.crypto.Cipher.getInstance\n"
			+ "TRANSFERPOINT.app.Main.0004_2 CALLS TRANSFERTARGET.app.Main.run\n"
			+ "TRANSFERPOINT.app.Main.0009_5 CALLS TRANSFERTARGET.javax.crypto.Cipher.getInstance\n"
			+ "TRANSFERPOINT.app.Main.0009_5 CONTAINS PAYLOAD.app.Main.0009_5_P1\nPAYLOAD.app.Main.0009_5_P1 POSITION=1\n"
			+ "PAYLOAD.app.Main.0009_5_P1 USES VARIABLE.app.Main.mode_1\nVARIABLE.app.Main.mode_1 OVERWRITES VALUE.AES\n"
			+ "TRANSFERTARGET.javax.crypto.Cipher.getInstance CONTAINS PAYLOAD.javax.crypto.Cipher.getInstance_P1\n"
			+ "PAYLOAD.javax.crypto.Cipher.getInstance_P1 POSITION=1\n"
			+ "PAYLOAD.javax.crypto.Cipher.getInstance_P1 CONTAINS VARIABLE.javax.crypto.Cipher.transformation\n";

	/** The graph of the file app/Main: main calls run("secret"), run calls Cipher.getInstance(mode). */
	private static final String SINGLE = "CLASSIFIER.app.Main CONTAINS TRANSFERTARGET.app.Main.main\n"
			+ "TRANSFERTARGET.app.Main.main NEXT_IN_SEQUENCE COMPUTATIONALDIRECTIVE.app.Main.0004_1\n"
			+ "COMPUTATIONALDIRECTIVE.app.Main.0004_1 CALLS TRANSFERPOINT.app.Main.0004_2\n"
			+ "TRANSFERPOINT.app.Main.0004_2 CALLS TRANSFERTARGET.app.Main.run\n"
			+ "TRANSFERPOINT.app.Main.0004_2 CONTAINS PAYLOAD.app.Main.0004_2_P1\nPAYLOAD.app.Main.0004_2_P1 POSITION=1\n"
			+ "PAYLOAD.app.Main.0004_2_P1 USES VALUE.secret\nTRANSFERTARGET.app.Main.run PATH=app.Main.run\n"
			+ "TRANSFERTARGET.app.Main.run CONTAINS PAYLOAD.app.Main.run_P1\nPAYLOAD.app.Main.run_P1 POSITION=1\n"
			+ "PAYLOAD.app.Main.run_P1 CONTAINS VARIABLE.app.Main.key_1\n"
			+ "TRANSFERTARGET.app.Main.run NEXT_IN_SEQUENCE COMPUTATIONALDIRECTIVE.app.Main.0009_4\n"
			+ "COMPUTATIONALDIRECTIVE.app.Main.0009_4 CALLS TRANSFERPOINT.app.Main.0009_5\n"
			+ "TRANSFERPOINT.app.Main.0009_5 CALLS TRANSFERTARGET.javax.crypto.Cipher.getInstance\n";

	@TempDir
	Path dir;

	/** A graph of the lines "ID RELATION ID" (each relation with its inverse) and "ID PROPERTY=value". */
	static Graph graph(String lines) {
		Graph graph = new Graph(VertexPersistence.MEMORY_BASED_VERTEX, "test");
		for (String line : lines.split("\n")) {
			// Lines split on single spaces, so ids and values must not contain spaces.
			String[] p = line.split(" ");
			Vertex v = vertex(graph, p[0]);
			// A second token with = sets a property, as in PATH=app.Main.main; otherwise it names
			// a relation to the third token.
			if (p[1].contains("=")) {
				v.setProperty(VertexProperty.valueOf(p[1].split("=")[0]), p[1].split("=")[1]);
			} else {
				v.addEdge(OntProperty.valueOf(p[1]), vertex(graph, p[2]));
			}
		}
		return graph;
	}

	private static Vertex vertex(Graph graph, String id) {
		// The part before the first dot is the vertex type and the rest its name:
		// TRANSFERTARGET.app.Main.main gives type TRANSFERTARGET and name app.Main.main.
		return graph.findOrCreateVertex(OntClass.valueOf(id.substring(0, id.indexOf('.'))), id.substring(id.indexOf('.') + 1));
	}

	/**
	 * Serialises the graph to RDF text before writing it under the temporary folder.
	 */
	private void writeRdf(String path, String lines) throws Exception {
		StringWriter sw = new StringWriter();
		graph(lines).toRDF(new PrintWriter(sw));
		write(dir, path, sw.toString());
	}

	/** Runs the task on src/app/Main.java over the global graph, and returns what it wrote to out.rdf. */
	private String job(String task, String global, String... parameters) throws Exception {
		writeRdf("global.rdf", global);
		writeRdf("single/app/Main", SINGLE);
		write(dir, "src/app/Main.java", "class Main {}");
		// Ten fixed entries, five name-value pairs, then the test's own pairs appended after them.
		String[] all = new String[parameters.length + 10];
		System.arraycopy(new String[] { "parameter-language", "java", "source-path", "global.rdf", "target-rdf", "out.rdf",
				"target-graphml", "out.graphml", "source-knowledge-base-db", "crypto/crypto-knowledge-base.db" }, 0, all, 0, 10);
		System.arraycopy(parameters, 0, all, 10, parameters.length);
		// target-json-4 is spliced into the batch XML by text replacement just before its closing
		// tag.
		run(dir, batch("com.midadex.common.task.impl." + task, "src:java", "merge:rdf", all)
				.replace("</batch>", "<parameter name=\"target-json-4\" value=\"kb.json\"/></batch>"));
		// MergeDependenciesImpl writes per source under merge/, mirroring src/app/Main.java; the
		// other tasks write out.rdf.
		return read(dir, task.equals("MergeDependenciesImpl") ? "merge/app/Main.rdf" : "out.rdf");
	}

	private static String edge(String relation, String target) {
		return "<edge:" + relation + " rdf:resource=\"#" + target + "\"/>";
	}

	@Test
	void propagateConstantsCopiesTheFileGraphBehindEachTargetAndMapsArgumentsOntoParameters() throws Exception {
		// source-rdf points at the single folder of per-file graphs.
		String rdf = job("PropagateConstantsImpl", GLOBAL, "source-rdf", "single");
		// run's parameter key_1 now overwrites VALUE.secret, the value main passes at call 0004_2,
		// and sits in the app.Main cluster.
		assertTrue(rdf.contains("<vertex:VARIABLE rdf:ID=\"VARIABLE.app.Main.key_1\">\n    "
				+ edge("CONTAINED_BY", "PAYLOAD.app.Main.run_P1") + "\n    " + edge("CONTAINED_BY", "CLUSTER.app.Main") + "\n    "
				+ edge("OVERWRITES", "VALUE.secret")), rdf);
		// The payload keeps its POSITION as an attribute.
		assertTrue(rdf.contains("rdf:ID=\"PAYLOAD.app.Main.0004_2_P1\" vertex:POSITION=\"1\""));
		// Cipher.getInstance's parameter overwrites mode_1, the argument at call 0009_5.
		assertTrue(rdf.contains("rdf:ID=\"VARIABLE.javax.crypto.Cipher.transformation\">\n    "
				+ edge("CONTAINED_BY", "PAYLOAD.javax.crypto.Cipher.getInstance_P1") + "\n    "
				+ edge("OVERWRITES", "VARIABLE.app.Main.mode_1")));
		// The graphml output holds the vertices with labels.
		assertTrue(read(dir, "out.graphml").contains("<node id=\"VALUE.secret\"><data key=\"label\">VALUE.secret</data>"));
	}

	@Test
	void completeDependenciesLinksEachTargetToTheTransferPointsItsFlowReaches() throws Exception {
		// The appended pairs give source-path and source-rdf, naming the file graph and the global
		// graph.
		String rdf = job("CompleteDependenciesImpl", GLOBAL, "source-path", "single/app/Main", "source-rdf", "global.rdf");
		// main calls 0004_2 directly and reaches 0009_5 through run, so both points become CALLS
		// edges of main.
		assertTrue(rdf.contains("rdf:ID=\"TRANSFERTARGET.app.Main.main\" vertex:PATH=\"app.Main.main\">\n    "
				+ edge("CONTAINED_BY", "CLUSTER.app.Main") + "\n    " + edge("CALLS", "TRANSFERPOINT.app.Main.0004_2") + "\n    "
				+ edge("CALLS", "TRANSFERPOINT.app.Main.0009_5") + "\n  </"), rdf);
		assertTrue(rdf.contains(edge("CALLED_BY", "TRANSFERTARGET.app.Main.run")));
	}

	@Test
	void isolateDependenciesKeepsTheCryptoTargetsWithTheirCallersAndClusters() throws Exception {
		// With 0004_2 only contained and run calling 0009_5, the crypto target is kept with run,
		// its call point and both clusters, while main drops out.
		String rdf = job("IsolateDependenciesImpl", GLOBAL.replace("0004_2 CALLS", "0004_2 CONTAINS")
				+ "TRANSFERTARGET.app.Main.run CALLS TRANSFERPOINT.app.Main.0009_5");
		assertEquals(List.of("CLUSTER.app.Main", "TRANSFERTARGET.app.Main.run", "TRANSFERPOINT.app.Main.0009_5",
				"TRANSFERTARGET.javax.crypto.Cipher.getInstance", "CLUSTER.javax.crypto"), ids(rdf));
	}

	/**
	 * Collects rdf:ID values in document order.
	 */
	private static List<String> ids(String rdf) {
		return java.util.regex.Pattern.compile("rdf:ID=\"([^\"]*)\"").matcher(rdf).results().map(m -> m.group(1)).toList();
	}

	@Test
	void mergeDependenciesPutsTheCallsOutOfTheFileIntoTheClustersOfBothEnds() throws Exception {
		String rdf = job("MergeDependenciesImpl", GLOBAL, "source-path", "single/app/Main");
		// Kept: the package and file clusters, the file's classifier, and the call leaving the
		// file with its target and cluster.
		assertEquals(List.of("CLUSTER.app", "CLUSTER.app.Main", "CLASSIFIER.app.Main", "CLUSTER.javax.crypto",
				"TRANSFERTARGET.javax.crypto.Cipher.getInstance", "TRANSFERPOINT.app.Main.0009_5"), ids(rdf));
		assertTrue(rdf.contains(edge("CALLS", "TRANSFERTARGET.javax.crypto.Cipher.getInstance")));
		// The graphml links the target's cluster to the called target.
		assertTrue(read(dir, "out.graphml").contains("source=\"CLUSTER.javax.crypto\" target=\"TRANSFERTARGET.javax.crypto.Cipher.getInstance\""));
		// With a nested classifier too, the calls inside the file's classifiers still stay out.
		writeRdf("two/app/Main", SINGLE + "CLASSIFIER.app.Main.Inner CONTAINS TRANSFERTARGET.app.Main.Inner.help");
		// The second run reads two/app/Main, which adds the nested classifier.
		rdf = job("MergeDependenciesImpl", GLOBAL, "source-path", "two/app/Main");
		assertTrue(rdf.contains(edge("CALLS", "TRANSFERTARGET.javax.crypto.Cipher.getInstance")) && !rdf.contains("TRANSFERTARGET.app.Main.run"), rdf);
	}

	@Test
	void collapseConstantsMergesAVariableIntoTheOneItOverwrites() throws Exception {
		// transformation overwrites mode_1 directly, so it is merged into it.
		String rdf = job("CollapseConstantsImpl", GLOBAL + "VARIABLE.javax.crypto.Cipher.transformation OVERWRITES VARIABLE.app.Main.mode_1");
		assertFalse(rdf.contains("rdf:ID=\"VARIABLE.javax.crypto.Cipher.transformation\""));
		// The merged vertex takes over the CONTAINED_BY edge to the payload, as its last edge.
		assertTrue(rdf.contains(edge("CONTAINED_BY", "PAYLOAD.javax.crypto.Cipher.getInstance_P1")
				+ "\n  </vertex:VARIABLE>"), rdf);
	}

	@Test
	void removeNonConstantsDropsWhatLeadsToNoValueAndSelfEdges() throws Exception {
		// cipher_1 leads to no value, and mode_1 USES itself.
		String rdf = job("RemoveNonConstantsImpl", GLOBAL + "CLUSTER.app.Main CONTAINS VARIABLE.app.Main.cipher_1\n"
				+ "VARIABLE.app.Main.mode_1 USES VARIABLE.app.Main.mode_1");
		assertFalse(rdf.contains("cipher_1"));
		assertFalse(rdf.contains(edge("USED_BY", "VARIABLE.app.Main.mode_1")));
		// mode_1 stays, with its edge to VALUE.AES.
		assertTrue(rdf.contains(edge("OVERWRITES", "VALUE.AES")));
	}

	@Test
	void retainFilteredKeepsOnlyWhatIsReachedInACycleAndShortensIt() throws Exception {
		// retry calls itself through 0012_6, forming a cycle.
		String rdf = job("RetainFilteredImpl", GLOBAL + "CLUSTER.app.Main CONTAINS TRANSFERTARGET.app.Main.retry\n"
				+ "TRANSFERTARGET.app.Main.retry CALLS TRANSFERPOINT.app.Main.0012_6\n"
				+ "TRANSFERPOINT.app.Main.0012_6 CALLS TRANSFERTARGET.app.Main.retry");
		// Only retry remains, the call point in the cycle bypassed so retry calls itself.
		assertEquals(List.of("TRANSFERTARGET.app.Main.retry"), ids(rdf));
		assertTrue(rdf.contains(edge("CALLS", "TRANSFERTARGET.app.Main.retry")));
	}

	@Test
	void pathReductionBypassesSingleInSingleOutVerticesAndDropsAUseOfWhatTheSameVertexOverwrites() {
		// a, b, c is a chain through b; p, q, t passes through q; x both overwrites and uses v.
		Graph g = graph("VARIABLE.a OVERWRITES VARIABLE.b\nVARIABLE.b OVERWRITES VALUE.c\nCLUSTER.k CONTAINS VARIABLE.b\n"
				+ "TRANSFERPOINT.p CALLS TRANSFERPOINT.q\nTRANSFERPOINT.q CALLS TRANSFERTARGET.t\n"
				+ "VARIABLE.x OVERWRITES VALUE.v\nVARIABLE.x USES VALUE.v");
		PropagationPatterns patterns = new PropagationPatterns();
		patterns.applyPathReductionPatterns(g);
		// b is merged into its value: a overwrites c; q is bypassed: p calls t; x no longer uses v.
		assertEquals("[VARIABLE.a, VALUE.c, CLUSTER.k, TRANSFERPOINT.p, TRANSFERTARGET.t, VARIABLE.x, VALUE.v]",
				g.getVertices().stream().map(Vertex::getID).toList().toString());
		// a's OVERWRITES now points at the value vertex.
		assertEquals(OntClass.VALUE, g.findVertex(OntClass.VARIABLE, "a").getFirstVertex(OntProperty.OVERWRITES).getType());
		assertEquals("t", g.findVertex(OntClass.TRANSFERPOINT, "p").getFirstVertex(OntProperty.CALLS).getName());
		assertFalse(g.findVertex(OntClass.VARIABLE, "x").hasEdge(OntProperty.USES));
	}

	@Test
	void louvainFindsTheTwoTrianglesJoinedByOneEdgeAndWritesThemWithTheModularity() throws Exception {
		// Two triangles a-b-c and d-e-f joined by c calling d, plus g calling only itself.
		Graph g = graph("MODULE.a CALLS MODULE.b\nMODULE.b CALLS MODULE.c\nMODULE.c CALLS MODULE.a\nMODULE.c CALLS MODULE.d\n"
				+ "MODULE.d CALLS MODULE.e\nMODULE.e CALLS MODULE.f\nMODULE.f CALLS MODULE.d\nMODULE.g CALLS MODULE.g");
		MockSupport support = new MockSupport(new MockInputAdapter("", Map.of()), new MockOutputAdapter(), new MockEnvironment());
		// Writes its report under target-text-2 of the mock output.
		List<Set<Vertex>> communities = LouvainAnalysis.getAnalysis(g, "target-text-2", support);
		assertEquals("[[MODULE.a, MODULE.b, MODULE.c], [MODULE.d, MODULE.e, MODULE.f], [MODULE.g]]",
				communities.stream().map(c -> c.stream().map(Vertex::getID).toList()).toList().toString());
		// Carriage returns are removed so the text compares on any platform.
		assertEquals("Modularity: 0.4766\nCommunity_1: MODULE.a, MODULE.b, MODULE.c\nCommunity_2: MODULE.d, MODULE.e, MODULE.f\n"
				+ "Community_3: MODULE.g\n", support.getOutputMap().get("target-text-2").replace("\r", ""));
	}
}
