/*
 * Runs graph-field tasks from workflows and checks the files or console output they produce. Each
 * test writes the shared RDF fixture into a fresh temporary directory and chains batch entries. An
 * environment task registers a named field, the deserializer fills it, the task under test changes
 * or reads it, and the serializer writes it back. The load and save helpers build those entries,
 * so the environment entry comes before the deserializer that fills its field. Whole files are
 * compared where the output order is fixed; substring checks are used elsewhere.
 */
package com.midadex.common.task;

import static com.midadex.framework.core.WorkflowTestSupport.batch;
import static com.midadex.framework.core.WorkflowTestSupport.read;
import static com.midadex.framework.core.WorkflowTestSupport.run;
import static com.midadex.framework.core.WorkflowTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.framework.core.WorkflowRunner;
import com.midadex.framework.vertex.factory.GraphContainer;
import com.midadex.framework.vertex.validation.CustomVertexValidation;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The graph-field tasks, each run from a workflow on a field loaded from RDF.
 */
class GraphTasksTest {

	/**
	 * XML prologue and RDF root with the vertex and edge namespaces. It is shared by the fixture
	 * and by the expected outputs, so a serializer writing the same prologue matches byte for
	 * byte; an empty field serializes to exactly HEAD plus the closing tag.
	 */
	private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:vertex=\"urn:midadex:vertex#\" xmlns:edge=\"urn:midadex:edge#\">\n";
	/**
	 * Forward relations (CALLS, CONTAINS) paired with their inverses (CALLED_BY, CONTAINED_BY).
	 * PATH holds an escaped ampersand, angle brackets, a newline reference and quotes, so the
	 * round trip also checks that the serializer escapes them the same way.
	 */
	private static final String CALLS = HEAD
			+ "  <vertex:MODULE rdf:ID=\"MODULE.MAIN\" vertex:PATH=\"a &amp; &lt;b&gt;&#10;&quot;c&quot;\">\n"
			+ "    <edge:CALLS rdf:resource=\"#MODULE.SUB\"/>\n"
			+ "    <edge:CONTAINS rdf:resource=\"#VARIABLE.X\"/>\n"
			+ "  </vertex:MODULE>\n"
			+ "  <vertex:MODULE rdf:ID=\"MODULE.SUB\">\n"
			+ "    <edge:CALLED_BY rdf:resource=\"#MODULE.MAIN\"/>\n"
			+ "  </vertex:MODULE>\n"
			+ "  <vertex:VARIABLE rdf:ID=\"VARIABLE.X\" vertex:CATEGORY=\"global\">\n"
			+ "    <edge:CONTAINED_BY rdf:resource=\"#MODULE.MAIN\"/>\n"
			+ "  </vertex:VARIABLE>\n"
			+ "</rdf:RDF>\n";

	/**
	 * JUnit creates a new directory for each test, and every helper call takes it as the base for
	 * relative paths.
	 */
	@TempDir
	Path dir;

	/** Registers the field with the environment task and loads in/calls.rdf into it. */
	private String load(String environment, String field) {
		// The environment entry has no input or output; the deserializer reads the rdf files of
		// the in directory, so it picks up the in/calls.rdf each test writes first.
		return batch("com.midadex.common.task." + environment, null, null, "vertex-field", field)
				+ batch("com.midadex.common.task.VertexDeserializer", "in:rdf", null, "vertex-field", field);
	}

	private String save(String field, String target) {
		// Output files keep the input file names, which is why results are read back as
		// target/calls.rdf.
		return batch("com.midadex.common.task.VertexSerializer", "in:rdf", target + ":rdf", "vertex-field", field);
	}

	@Test
	void fieldsLoadAndWriteRdfBackAsItWasAndTheNullFieldKeepsNothing() throws Exception {
		write(dir, "in/calls.rdf", CALLS);
		// The cache setup with threshold 1 runs between loading and saving mem, so the round trip
		// must survive it; the null environment then loads the same input.
		run(dir, load("VertexEnvironmentMemory", "mem") + batch("com.midadex.common.task.SetupDBGraphCache", null, null,
				"vertex-field", "mem", "cache-threshold", "1") + save("mem", "mem")
				+ load("VertexEnvironmentNull", "null") + save("null", "null"));
		// Exact equality: attribute order, edge order and the escaping of PATH must all come back
		// unchanged.
		assertEquals(CALLS, read(dir, "mem/calls.rdf"));
		// Only the prologue and closing tag, because the null field kept none of the loaded
		// vertices.
		assertEquals(HEAD + "</rdf:RDF>\n", read(dir, "null/calls.rdf"));
	}

	@Test
	void relationsAreRemovedByDirectionAndSelectedForwardOnesComeBackFromTheirInverses() throws Exception {
		write(dir, "in/calls.rdf", CALLS);
		String rel = "com.midadex.common.task.";
		// Order matters here. Forward relations are removed first, then AddSelectedIRelations
		// rebuilds some of them from the inverses that remain, and that state is saved before the
		// inverses are dropped in turn.
		run(dir, load("VertexEnvironmentMemory", "rel") + batch(rel + "RemoveForwardRelations", null, null, "vertex-field", "rel")
				+ batch(rel + "AddSelectedIRelations", null, null, "vertex-field", "rel") + save("rel", "selected")
				+ batch(rel + "RemoveInverseRelations", null, null, "vertex-field", "rel") + save("rel", "forward"));
		String selected = read(dir, "selected/calls.rdf");
		// CALLS comes back from CALLED_BY, but CONTAINS does not come back from CONTAINED_BY, so
		// only some inverse kinds are turned around.
		assertTrue(selected.contains("<edge:CALLS rdf:resource=\"#MODULE.SUB\"/>"));
		// The trailing space keeps this check from matching CONTAINED_BY.
		assertFalse(selected.contains("edge:CONTAINS "));
		assertTrue(selected.contains("<edge:CONTAINED_BY"));
		String forward = read(dir, "forward/calls.rdf");
		assertTrue(forward.contains("<edge:CALLS"));
		// No name ending in _BY survives, while the restored CALLS does.
		assertFalse(forward.contains("_BY"));
	}

	@Test
	void metaModelHasOneVertexPerClassWithTheRelationsBetweenClasses() throws Exception {
		write(dir, "in/calls.rdf", CALLS);
		// The meta model is built into a separate field, meta, which is saved on its own.
		run(dir, load("VertexEnvironmentMemory", "inst") + batch("com.midadex.common.task.ExtractMetaModelFromGraph", null, null,
				"vertex-field", "inst", "meta-model-field", "meta") + save("meta", "meta"));
		// Each class collapses to one vertex named CLASS.CLASS, and each relation seen between
		// instances appears once between their classes. MAIN calling SUB therefore gives CALLS and
		// CALLED_BY as self-loops on MODULE.MODULE, and the PATH and CATEGORY properties are not
		// carried over.
		assertEquals(HEAD + "  <vertex:MODULE rdf:ID=\"MODULE.MODULE\">\n"
				+ "    <edge:CALLS rdf:resource=\"#MODULE.MODULE\"/>\n"
				+ "    <edge:CALLED_BY rdf:resource=\"#MODULE.MODULE\"/>\n"
				+ "    <edge:CONTAINS rdf:resource=\"#VARIABLE.VARIABLE\"/>\n"
				+ "  </vertex:MODULE>\n"
				+ "  <vertex:VARIABLE rdf:ID=\"VARIABLE.VARIABLE\">\n"
				+ "    <edge:CONTAINED_BY rdf:resource=\"#MODULE.MODULE\"/>\n"
				+ "  </vertex:VARIABLE>\n</rdf:RDF>\n", read(dir, "meta/calls.rdf"));
	}

	@Test
	void isolationReportsTheMostRelatedVerticesEvenWhenTheFirstIsTheMostRelated() throws Exception {
		write(dir, "in/calls.rdf", CALLS);
		run(dir, load("VertexEnvironmentMemory", "iso") + batch("com.midadex.common.task.IsolateVertexByFrequency", "in:rdf",
				"out:html", "vertex-field", "iso", "threshold", "2"));
		// Whitespace is stripped so the check does not depend on the report's layout.
		String html = read(dir, "out/calls.html").replaceAll("\\s+", "");
		assertTrue(html.contains("table.bordered"));
		// MAIN has two relations (CALLS, CONTAINS) and SUB has one. The sum row gives 2 listed
		// vertices and 2+1=3 relations, and MAIN is listed first although it has the most.
		assertTrue(html.contains("<td>MAIN</td><tdclass='number'>2</td></tr><tr><td>SUB</td><tdclass='number'>1</td></tr>"
				+ "<trclass='sum'><tdclass='number'>2</td><tdclass='number'>3</td>"), html);
	}

	@Test
	void rdfDiffReportsVerticesPropertiesAndRelationsMissingOnEachSide() throws Exception {
		write(dir, "a.rdf", CALLS);
		// The new file describes MAIN through rdf:Description, with PATH as a child element and
		// only CALLS. It declares SUB with no relations and has no VARIABLE.X.
		write(dir, "b.rdf", HEAD + "  <rdf:Description rdf:about=\"#MODULE.MAIN\"><vertex:PATH>new</vertex:PATH>"
				+ "<edge:CALLS rdf:resource=\"#MODULE.SUB\"/></rdf:Description>\n  <vertex:MODULE rdf:ID=\"MODULE.SUB\"/>\n</rdf:RDF>\n");
		// RdfDiff reports to the console, so System.out is swapped for a UTF-8 buffer; the finally
		// block restores it even if the run throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			run(dir, batch("com.midadex.common.task.RdfDiff", null, null, "file1", "a.rdf", "file2", "b.rdf"));
		} finally {
			System.setOut(out);
		}
		String log = buffer.toString("UTF-8");
		// A missing vertex is reported with one space before "in new", a missing relation or
		// property with two; the checks keep that spacing exactly.
		assertTrue(log.contains("Found in old:a.rdf, missing in new:b.rdf : VARIABLE.X\n"));
		assertTrue(log.contains("Found in old:a.rdf, missing  in new:b.rdf : MODULE.MAIN->CONTAINS->VARIABLE.X\n"));
		assertTrue(log.contains("Found in new:b.rdf, missing  in old:a.rdf : MODULE.MAIN->PATH=new\n"));
		assertTrue(log.contains("Found in old:a.rdf, missing  in new:b.rdf : MODULE.SUB->CALLED_BY->MODULE.MAIN\n"));
		// The three totals must appear in this order, and BOTH's 5 equals the 4 old-to-new plus
		// the 1 new-to-old difference. (?s) lets .* span line breaks.
		assertTrue(log.matches("(?s).*OLD_TO_NEW.*Total Differences : 4\n.*NEW_TO_OLD.*Total Differences : 1\n.*BOTH.*Total Differences : 5\n.*"), log);
	}

	/** Writes, as its validation result, the ids of the views of the field "views". */
	public static class ViewValidation implements CustomVertexValidation {
		public void toRDF(PrintWriter out) {
			// The field is looked up through the GraphContainer singleton, so it must already have
			// been registered by the environment task of the same workflow.
			GraphContainer.getInstance().getGraph("views").getIterator().forEachRemaining(v -> out.println(v.getName()));
		}
	}

	@Test
	void viewsAreStoredInTheFieldAndTheValidationRunsOnlyWhenTheWorkflowValidates() throws Exception {
		write(dir, "in/calls.rdf", CALLS);
		String views = "com.midadex.common.vertex.task.views.";
		// custom-views is split on commas and spaces, so "all, calls data" yields the three views
		// all, calls and data. Only the validation entry has a target, valid:, where its output is
		// written.
		String batches = batch("com.midadex.common.task.VertexEnvironmentExtendedMemory", null, null, "vertex-field", "views")
				+ batch(views + "AddCustomBehaviour", null, null, "vertex-field", "views", "custom-views", "all, calls data",
						"clustering-method", "louvain")
				+ batch(views + "SetCustomDataNaming", null, null, "vertex-field", "views", "custom-naming", "data.json")
				+ batch(views + "SetCustomOntologyNaming", null, null, "vertex-field", "views", "custom-naming", "ont.json")
				+ batch(views + "SetCustomTargetLanguageNaming", null, null, "vertex-field", "views", "custom-naming", "java.json")
				+ batch(views + "SetCustomVertexValidation", null, "valid:", "vertex-field", "views", "validation",
						ViewValidation.class.getName())
				+ save("views", "out");
		// A plain run does not validate, so no validation file may appear.
		run(dir, batches);
		assertFalse(Files.exists(dir.resolve("valid/views.rdf")));
		// The same entries are wrapped in a workflow with validating set to true and run by
		// WorkflowRunner from that file.
		write(dir, "v.xrt", "<workflow validating=\"true\">" + batches + "</workflow>");
		new WorkflowRunner().run(dir.resolve("v.xrt").toFile());
		// One name per stored vertex, in the order added: the three views, the clustering method,
		// one per naming task, then the validation itself.
		assertEquals("all\ncalls\ndata\nlouvain\ncustom-naming-data\ncustom-naming-ontology\ncustom-naming-target-language\n"
				+ "custom-vertex-validation\n", read(dir, "valid/views.rdf"));
		String rdf = read(dir, "out/calls.rdf");
		// data is the third view, so its POSITION of 2 shows that positions count from 0.
		assertTrue(rdf.contains("<vertex:CUSTOMVIEW rdf:ID=\"CUSTOMVIEW.data\" vertex:POSITION=\"2\">"));
		assertTrue(rdf.contains("<edge:CONTAINS rdf:resource=\"#CUSTOMVIEW.calls\"/>"));
		// A naming view records its kind as CATEGORY, the field as NAME and the naming file as
		// PATH.
		assertTrue(rdf.contains("rdf:ID=\"CUSTOMVIEW.custom-naming-target-language\" vertex:CATEGORY=\"custom-naming-target-language\""
				+ " vertex:NAME=\"views\" vertex:PATH=\"java.json\"/>"));
	}
}
