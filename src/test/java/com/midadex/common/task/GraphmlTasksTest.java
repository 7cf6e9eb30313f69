/*
 * Checks GraphML building directly, then graph tasks run as workflows over a small call graph. The
 * graphml helper parses GraphML output with the JDK DOM parser and flattens it to node and edge
 * strings, so tests compare structure rather than layout. Most tests write the CALLS fixture into
 * a fresh temporary directory, run one or more task batches and read the files they produce.
 * Several also check that a task writes nothing when it has no match or no input model.
 */
package com.midadex.common.task;

import static com.midadex.framework.core.WorkflowTestSupport.batch;
import static com.midadex.framework.core.WorkflowTestSupport.read;
import static com.midadex.framework.core.WorkflowTestSupport.run;
import static com.midadex.framework.core.WorkflowTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.enumeration.ViewMode;
import com.midadex.framework.graphml.GraphFilter;
import com.midadex.framework.graphml.GraphFilterDefault;
import com.midadex.framework.graphml.GraphmlUtils;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.factory.VertexPersistence;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The tasks on graphs named by parameters, and their GraphML, each run from a workflow.
 */
class GraphmlTasksTest {

	/**
	 * Same prologue as the fixtures it starts; a file made of HEAD plus a few vertices is a
	 * complete input.
	 */
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:vertex=\"urn:midadex:vertex#\" xmlns:edge=\"urn:midadex:edge#\">\n";
	/** MAIN calls SUB and LEAF, SUB calls LEAF and itself; OTHER stands apart. */
	private static final String CALLS = HEAD
			+ "<vertex:MODULE rdf:ID=\"MODULE.MAIN\"><edge:CALLS rdf:resource=\"#MODULE.SUB\"/><edge:CALLS rdf:resource=\"#MODULE.LEAF\"/></vertex:MODULE>\n"
			+ "<vertex:MODULE rdf:ID=\"MODULE.SUB\"><edge:CALLED_BY rdf:resource=\"#MODULE.MAIN\"/><edge:CALLS rdf:resource=\"#MODULE.LEAF\"/>"
			+ "<edge:CALLS rdf:resource=\"#MODULE.SUB\"/><edge:CALLED_BY rdf:resource=\"#MODULE.SUB\"/></vertex:MODULE>\n"
			+ "<vertex:MODULE rdf:ID=\"MODULE.LEAF\"><edge:CALLED_BY rdf:resource=\"#MODULE.MAIN\"/><edge:CALLED_BY rdf:resource=\"#MODULE.SUB\"/></vertex:MODULE>\n"
			+ "<vertex:MODULE rdf:ID=\"MODULE.OTHER\"/>\n</rdf:RDF>\n";
	/**
	 * Package of the task implementations, prefixed to class names in batch entries.
	 */
	private static final String IMPL = "com.midadex.common.task.impl.";

	@TempDir
	Path dir;

	/** The GraphML's nodes as "id=label" and its edges as "source-relation->target", in order. */
	private static List<String> graphml(String text) throws Exception {
		// The text is parsed from UTF-8 bytes, so escaped characters in ids and labels come back
		// as plain text.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		List<String> list = new ArrayList<>();
		NodeList nodes = root.getElementsByTagName("node");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element node = (Element) nodes.item(i);
			// The label is the text of the node's first data child.
			list.add(node.getAttribute("id") + "=" + node.getElementsByTagName("data").item(0).getTextContent());
		}
		NodeList edges = root.getElementsByTagName("edge");
		for (int i = 0; i < edges.getLength(); i++) {
			Element edge = (Element) edges.item(i);
			// The relation is the whole text content of the edge element.
			list.add(edge.getAttribute("source") + "-" + edge.getTextContent() + "->" + edge.getAttribute("target"));
		}
		// All nodes come first, then all edges, each group in document order.
		return list;
	}

	@Test
	void graphmlNamesEachVertexInTheViewModeAndEachForwardEdgeOnly() throws Exception {
		// Memory-based graph built in code, with no workflow involved.
		Graph graph = new Graph(VertexPersistence.MEMORY_BASED_VERTEX, "g");
		// The name holds &, < and quotes, which must survive GraphML escaping and parsing.
		Vertex a = graph.findOrCreateVertex(OntClass.MODULE, "A&<\"1\">");
		a.addEdge(OntProperty.CALLS, graph.findOrCreateVertex(OntClass.VARIABLE, "B"));
		StringWriter text = new StringWriter();
		GraphFilter filter = new GraphFilterDefault();
		GraphmlUtils.buildGraphmlForwardFromGraph(graph, new PrintWriter(text), filter);
		// With the default filter, a node's id is CLASS.name and its label the bare name.
		assertEquals(List.of("MODULE.A&<\"1\">=A&<\"1\">", "VARIABLE.B=B", "MODULE.A&<\"1\">-CALLS->VARIABLE.B"), graphml(text.toString()));
		text = new StringWriter();
		// FULL_NAME makes the label equal to the id.
		filter.setViewMode(ViewMode.FULL_NAME);
		GraphmlUtils.buildGraphmlForwardFromGraph(graph, new PrintWriter(text), filter);
		assertEquals("VARIABLE.B=VARIABLE.B", graphml(text.toString()).get(1));
	}

	@Test
	void bothFindCallRootsWriteTheCallTreesAsCsv() throws Exception {
		write(dir, "in/calls.rdf", CALLS);
		// Two FindCallRootImpl classes in different packages. The first writes one CSV of all
		// roots and the impl one writes a directory with a file per tree; the third run repeats
		// the impl one with ISO-8859-1.
		run(dir, batch("com.midadex.common.callgraph.FindCallRootImpl", "in:rdf", null, "target-csv", "roots.csv")
				+ batch(IMPL + "FindCallRootImpl", "in:rdf", null, "target-csv", "trees")
				+ batch(IMPL + "FindCallRootImpl", "in:rdf", null, "target-csv", "latin", "target-encoding", "ISO-8859-1"));
		// The roots are MAIN and OTHER. The depth is written as a number followed by that many
		// commas before the name, so LEAF at depth 3 becomes 3,,,LEAF.
		assertEquals("Depth,Name\n1,MAIN\n2,,SUB\n3,,,LEAF\n1,OTHER\n", read(dir, "roots.csv"));
		// SUB's self-call appears one level down as SUB*.
		assertEquals("Depth,Name\n1,SUB\n2,,LEAF\n2,,SUB*\n3,,,LEAF\n", read(dir, "trees/SUB"));
		// The content is pure ASCII, so the ISO-8859-1 file reads the same as the default one.
		assertEquals(read(dir, "trees/SUB"), read(dir, "latin/SUB"));
	}

	@Test
	void classPackagesCollectEveryFileInTheFieldAndAreWrittenAfterTheLast() throws Exception {
		// Empty files suffice because packages come from the paths below src.
		write(dir, "src/com/a/B.java", "");
		write(dir, "src/com/C.java", "");
		run(dir, batch(IMPL + "BuildClassPackageImpl", "src:java", "out:rdf", "vertex-field", "packages",
				"parameter-source-start", "src"));
		// Output is written only after the last file, so C.java gets no rdf of its own and B.rdf
		// holds the whole field.
		assertFalse(Files.exists(dir.resolve("out/com/C.rdf")));
		String rdf = read(dir, "out/com/a/B.rdf");
		// PACKAGE.com contains both the class C and the subpackage com.a.
		assertTrue(rdf.contains("<vertex:PACKAGE rdf:ID=\"PACKAGE.com\">\n    <edge:CONTAINS rdf:resource=\"#CLASS.com.C\"/>\n"
				+ "    <edge:CONTAINS rdf:resource=\"#PACKAGE.com.a\"/>"), rdf);
		assertTrue(rdf.contains("<vertex:CLASSIFIER rdf:ID=\"CLASSIFIER.B\">\n    <edge:USES rdf:resource=\"#CLASS.com.a.B\"/>"), rdf);
	}

	@Test
	void bifurcationClonesThePathsIntoEachLeafUnderItsName() throws Exception {
		write(dir, "in/calls.rdf", CALLS);
		write(dir, "leaves.txt", "LEAF\n");
		// Each name in leaves.txt gets a copy of the paths leading into that leaf, with the
		// vertices renamed under the leaf's name.
		run(dir, batch(IMPL + "BifucateGraphAtLeafImpl", "in:rdf", "out:graphml", "source-path", "in/calls.rdf",
				"source-text", "leaves.txt", "target-rdf", "split.rdf"));
		// Ids gain the leaf prefix, for example MODULE.MAIN becomes MODULE.LEAF.MAIN. OTHER, which
		// never reaches LEAF, is absent, and the SUB self-loop is kept.
		assertEquals(List.of("MODULE.LEAF.LEAF=LEAF.LEAF", "MODULE.LEAF.MAIN=LEAF.MAIN", "MODULE.LEAF.SUB=LEAF.SUB",
				"MODULE.LEAF.MAIN-CALLS->MODULE.LEAF.LEAF", "MODULE.LEAF.MAIN-CALLS->MODULE.LEAF.SUB",
				"MODULE.LEAF.SUB-CALLS->MODULE.LEAF.LEAF", "MODULE.LEAF.SUB-CALLS->MODULE.LEAF.SUB"), graphml(read(dir, "out/calls.graphml")));
		assertTrue(read(dir, "split.rdf").contains("<vertex:MODULE rdf:ID=\"MODULE.LEAF.LEAF\">\n    <edge:CALLED_BY"));
	}

	@Test
	void onlySourcesNamedByAModuleFragmentAreCopied() throws Exception {
		// The fragment LEAF selects in/leaf.c, so the match between fragment and file name ignores
		// case.
		write(dir, "frag.rdf", HEAD + "<vertex:MODULEFRAGMENT rdf:ID=\"MODULEFRAGMENT.LEAF\"/>\n</rdf:RDF>\n");
		write(dir, "in/leaf.c", "text");
		write(dir, "in/other.c", "text");
		run(dir, batch(IMPL + "CopyWithGraphFilterImpl", "in:c", "out:c", "source-rdf", "frag.rdf"));
		assertEquals("text", read(dir, "out/leaf.c"));
		assertFalse(Files.exists(dir.resolve("out/other.c")));
	}

	@Test
	void graphModelExportsRunAndWriteNothing() throws Exception {
		write(dir, "in/calls.rdf", CALLS);
		// Neither export creates the out directory.
		run(dir, batch(IMPL + "ExportGraphModelImpl", "in:rdf", "out:rdf") + batch(IMPL + "JavaGraphModel", "in:rdf", "out:rdf"));
		assertFalse(Files.exists(dir.resolve("out")));
	}

	@Test
	void crudReadsBecomeExecutesAndWritesBecomeComposesInTheMergedGraph() throws Exception {
		write(dir, "in/calls.rdf", CALLS);
		// K is read by SUB and updated by LEAF; SUB also carries READ as the forward edge.
		write(dir, "crud.rdf", HEAD + "<vertex:COMPOUNDTYPE rdf:ID=\"COMPOUNDTYPE.K\"><edge:READ_BY rdf:resource=\"#MODULE.SUB\"/>"
				+ "<edge:UPDATED_BY rdf:resource=\"#MODULE.LEAF\"/></vertex:COMPOUNDTYPE>\n"
				+ "<vertex:MODULE rdf:ID=\"MODULE.SUB\"><edge:READ rdf:resource=\"#COMPOUNDTYPE.K\"/></vertex:MODULE>\n</rdf:RDF>\n");
		run(dir, batch(IMPL + "MergeCallAndCrudGraphImpl", "in:rdf", "out:graphml", "source-path", "in/calls.rdf",
				"source-rdf", "crud.rdf", "target-rdf", "merged.rdf"));
		List<String> merged = graphml(read(dir, "out/calls.graphml"));
		// A read becomes K EXECUTES SUB and an update becomes LEAF COMPOSES K, while the call
		// edges stay.
		assertTrue(merged.containsAll(List.of("MODULE.MAIN-CALLS->MODULE.SUB", "MODULE.LEAF-COMPOSES->COMPOUNDTYPE.K",
				"COMPOUNDTYPE.K-EXECUTES->MODULE.SUB")), merged.toString());
		String rdf = read(dir, "merged.rdf");
		// No READ or UPDATE relation name survives in the merged RDF.
		assertFalse(rdf.contains("READ") || rdf.contains("UPDATE"), rdf);
	}

	@Test
	void isolationKeepsWhatTheMatchesReachBothWaysAndWritesNothingWithoutAMatch() throws Exception {
		write(dir, "in/calls.rdf", CALLS);
		// parameter-filter is a regular expression, and S.B matches SUB.
		run(dir, batch(IMPL + "IsolateGraphModelImpl", null, null, "source-path", "in/calls.rdf", "parameter-filter", "S.B",
				"target-graphml", "iso.graphml", "target-rdf", "iso.rdf")
				+ batch(IMPL + "IsolateGraphModelImpl", null, null, "source-path", "none.rdf", "parameter-filter", ".*",
						"target-graphml", "none.graphml", "target-rdf", "none.rdf"));
		List<String> trace = graphml(read(dir, "iso.graphml"));
		// The first three entries are the nodes in any order; OTHER, which SUB neither reaches nor
		// is reached from, is dropped.
		assertEquals(Set.of("MODULE.MAIN=MODULE.MAIN", "MODULE.SUB=MODULE.SUB", "MODULE.LEAF=MODULE.LEAF"), Set.copyOf(trace.subList(0, 3)));
		// 3 nodes plus the 4 forward edges MAIN->SUB, MAIN->LEAF, SUB->LEAF and SUB->SUB.
		assertEquals(7, trace.size());
		// The isolated RDF keeps the inverse edges.
		assertTrue(read(dir, "iso.rdf").contains("<vertex:MODULE rdf:ID=\"MODULE.LEAF\">\n    <edge:CALLED_BY"));
		assertFalse(Files.exists(dir.resolve("none.graphml")));
	}
}
