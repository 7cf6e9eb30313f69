/*
 * Runs the AST expansion task and the logic abstraction task through workflows on small XML ASTs
 * written into a temporary directory, then parses or reads what they wrote. The expand helper
 * writes the program, a call graph in RDF, an anchor list and a name mapping, runs ExpandAstImpl
 * at the depth given and parses the output back into an ASTDocument. Two tests call that helper.
 * The third runs VertexEnvironmentMemory and then AbstractLogicImpl in one workflow and checks the
 * JSON metrics, the RDF graph and the XML written back.
 */
package com.midadex.common.task;

import static com.midadex.framework.core.WorkflowTestSupport.batch;
import static com.midadex.framework.core.WorkflowTestSupport.read;
import static com.midadex.framework.core.WorkflowTestSupport.run;
import static com.midadex.framework.core.WorkflowTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The AST expansion and logic abstraction tasks, run from a workflow on ASTs written here.
 */
class TracingTasksTest {

	/**
	 * Package prefix joined to the task class names below.
	 */
	private static final String IMPL = "com.midadex.common.task.impl.";

	/**
	 * expand writes its files again on each call, so calling it twice in one test overwrites the
	 * earlier inputs and output.
	 */
	@TempDir
	Path dir;

	/**
	 * MAIN assigns IN-ID to WS-CUST-ID, switches on WS-CODE with one when that performs PARA-A and
	 * a when-other marked W9, then performs the undefined NOWHERE and MAIN itself. PARA-A performs
	 * PARA-B, and PARA-B is defined twice, with traces T3 and T4.
	 */
	private static final String PROGRAM = "<program><procedure-division>"
			+ "<section text='MAIN' trace-id='T1'>"
			+ "<statement><eq-assign><lhs><identifier text='WS-CUST-ID'/></lhs><rhs><identifier text='IN-ID'/></rhs></eq-assign></statement>"
			+ "<switch><reference><identifier text='WS-CODE'/></reference>"
			+ "<when><condition><number text='1'/></condition><perform><executable-identifier text='PARA-A'/></perform></when>"
			+ "<when-other id-marker='W9'><display text='OTHER'/></when-other></switch>"
			+ "<perform><executable-identifier text='NOWHERE'/></perform>"
			+ "<perform><executable-identifier text='MAIN'/></perform></section>"
			+ "<label text='PARA-A' trace-id='T2'><perform><executable-identifier text='PARA-B'/></perform></label>"
			+ "<label text='PARA-B' trace-id='T3'><display text='B'/></label>"
			+ "<label text='PARA-B' trace-id='T4'><display text='B-AGAIN'/></label>"
			+ "</procedure-division></program>";

	/** Runs ExpandAstImpl on PROGRAM with the depth given and returns the expanded main section. */
	private ASTElement expand(String depth) throws Exception {
		// The file name PROG1 is the key the anchor list is looked up by.
		write(dir, "in/PROG1.xml", PROGRAM);
		// The call graph says only that DRIVER calls MAIN.
		write(dir, "calls.rdf", "<rdf:RDF><vertex:TRANSFERTARGET rdf:ID='TRANSFERTARGET.MAIN'>"
				+ "<edge:CALLED_BY rdf:resource='#TRANSFERTARGET.DRIVER'/></vertex:TRANSFERTARGET></rdf:RDF>");
		// The anchor is given by a business name, and the mapping below turns CUSTOMER ID into the
		// data name WS-CUST-ID.
		write(dir, "anchors.json", "{\"anchors\": {\"PROG1\": [\"CUSTOMER ID\"]}}");
		write(dir, "mapping.json", "{\"list\": [{\"name\": \"CUSTOMER ID\", \"value\": \"WS-CUST-ID\"}]}");
		run(dir, batch(IMPL + "ExpandAstImpl", "in:xml", "out:xml", "source-global-json-1", "mapping.json",
				"source-global-json-2", "none.json", "source-json-4", "anchors.json", "source-rdf", "calls.rdf",
				"depth-of-expansion", depth));
		// The output is turned back into UTF-8 bytes, because ASTDocument reads a stream.
		ASTDocument ast = new ASTDocument(new ByteArrayInputStream(read(dir, "out/PROG1.xml").getBytes(StandardCharsets.UTF_8)));
		// The document element is program, its first child is procedure-division, and that
		// element's first child is the expanded MAIN.
		return ast.getDocumentElement().getFirstChild().getFirstChild();
	}

	@Test
	void expandAstRewritesSwitchesDropsRepeatedLabelsAndInlinesCalls() throws Exception {
		// Standard output is swapped for a buffer so the progress line can be checked, and the
		// finally block restores it even if the task throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		ASTElement main;
		try {
			// Depth 3 allows enough passes to inline PARA-A and then the PARA-B inside it.
			main = expand("3");
		} finally {
			System.setOut(out);
		}
		// The anchor WS-CUST-ID, mapped from CUSTOMER ID, is written in MAIN, which DRIVER calls.
		assertTrue(buffer.toString("UTF-8").contains("Remaining Labels : 2/"));
		// The section becomes a group and gets a new G1 marker.
		assertEquals("group", main.getName());
		assertEquals("G1", main.getAttribute("id-marker"));
		ASTElement when = main.getFirstChild("switch").getFirstChild("when");
		// The when's condition is rewritten as an eq-compare of the switch subject WS-CODE with
		// the when value 1.
		assertEquals("eq-compare", when.getFirstChild("condition").getFirstChild().getName());
		assertEquals(List.of("WS-CODE", "1"), when.getFirstChild("condition").getFirstChild().getChildren().getAttribute("text"));
		// The when-other becomes a plain when, the last child of the switch, whose condition is a
		// not and whose then keeps the W9 marker and the display.
		ASTElement other = main.getFirstChild("switch").getLastChild();
		assertEquals("when", other.getName());
		assertEquals("not", other.getFirstChild("condition").getFirstChild().getName());
		assertEquals("W9", other.getFirstChild("then").getAttribute("id-marker"));
		assertEquals("display", other.getFirstChild("then").getFirstChild().getName());
		// PARA-A is inlined with the PARA-B it calls, the first PARA-B only.
		ASTElement paraA = when.getFirstChild("perform").getFirstChild();
		assertEquals("PARA-A", paraA.getAttribute("text"));
		// Inside PARA-A, the group that PARA-B inlines holds the display "B" from the first
		// definition, not "B-AGAIN".
		assertEquals("B", paraA.getFirstChild().getFirstChild().getFirstChild().getAttribute("text"));
		// Siblings of the group are MAIN, PARA-A and PARA-B once each: the second PARA-B is
		// dropped.
		assertEquals(List.of("MAIN", "PARA-A", "PARA-B"), main.getParent().getChildren().getAttribute("text"));
		// The first perform directly under the group has its first child marked repeat="true".
		assertEquals("true", main.getChildren("perform").get(0).getFirstChild().getAttribute("repeat"));
		// A group is never inlined into itself.
		assertEquals("executable-identifier", main.getChildren("perform").get(1).getFirstChild().getName());
	}

	@Test
	void expansionRunsAsManyPassesAsTheDepthAndAtLeastOne() throws Exception {
		// Depth 0 behaves like depth 1: one pass inlines PARA-A, but the perform inside it still
		// names PARA-B.
		for (String depth : new String[] { "0", "1" }) {
			ASTElement paraA = expand(depth).getFirstChild("switch").getFirstChild("when").getFirstChild("perform").getFirstChild();
			assertEquals("group", paraA.getName());
			assertEquals("executable-identifier", paraA.getFirstChild().getFirstChild().getName());
		}
	}

	@Test
	void abstractLogicScoresEachLabelAndLinksLabelsOfTheSameStructure() throws Exception {
		// The body assigns B + 1 to A, then compares A with 2 and makes a call in the then branch,
		// so it holds a single branch point.
		String body = "<statement><eq-assign><lhs><identifier text='A'/></lhs><rhs><plus><identifier text='B'/>"
				+ "<number text='1'/></plus></rhs></eq-assign></statement>"
				+ "<if><condition><eq-compare><identifier text='A'/><number text='2'/></eq-compare></condition>"
				+ "<then><call text='CALL'/></then></if>";
		// Both labels share the body and differ only in their names and traces T1 and T2.
		write(dir, "in/PROG2.xml", "<program trace-id='T0'><label text='init' trace-id='T1'>" + body
				+ "</label><label text='copy' trace-id='T2'>" + body + "</label></program>");
		// The environment step takes null for both folder pairs, so it reads and writes no files
		// and only sets vertex-field for the step after it.
		run(dir, batch("com.midadex.common.task.VertexEnvironmentMemory", null, null, "vertex-field", "group")
				+ batch(IMPL + "AbstractLogicImpl", "in:xml", "out:xml", "target-json-1", "out/abstract.json",
						"target-rdf", "out/group.rdf"));
		String json = read(dir, "out/abstract.json");
		// Metrics are keyed by the label name in upper case.
		assertTrue(json.contains("\"INIT\": {\n    \"scoreLabelAsClone\""));
		// The cyclomatic complexity of 2 is the single if plus one; the stop trace of INIT is T2,
		// the trace of the label after it.
		assertTrue(json.contains("\"numberOfDistinctOperators\": 5,\n    \"numberOfDistinctOperands\": 3,\n"
				+ "    \"numberOfOperatorInstances\": 5,\n    \"numberOfOperandInstances\": 1,\n"
				+ "    \"cyclomaticComplexity\": 2,\n    \"numberOfStatements\": 3,\n"
				+ "    \"startTrace\": \"T1\",\n    \"stopTrace\": \"T2\""));
		String rdf = read(dir, "out/group.rdf");
		// COPY is the last label, so its traceability pairs T2 with the end marker in place of a
		// following trace.
		assertTrue(rdf.contains("rdf:ID=\"TRANSFERTARGET.PROG2.COPY\" vertex:TRACEABILITY=\"T2::####END###\""));
		// The two labels differ in name only: one copy score, two clone scores.
		assertEquals(2, rdf.split("<vertex:UNIQUENESSCONSTRAINT ").length - 2);
		// split returns one piece more than there are matches, so length minus 2 counts every
		// match but one; an expected 1 here means two CONSTRAINT elements.
		assertEquals(1, rdf.split("<vertex:CONSTRAINT ").length - 2);
		// The XML output keeps each label's text and trace as they were written.
		assertTrue(read(dir, "out/PROG2.xml").contains("<label text=\"init\" trace-id=\"T1\">"));
	}
}
