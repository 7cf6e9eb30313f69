/*
 * Runs the Java, Python, C and Dart graph-model builders as workflows on token-XML files and
 * checks the RDF, GraphML, JSON, text, CSV and rewritten AST files they write. Where a catalog is
 * needed, its tasks come first in the same batch string, so the catalogs are filled when the
 * builder runs. processed.json maps each file name to the source path that the FILE attribute of a
 * transfer point carries. Vertex ids are built from the id and line-count attributes of the
 * tokens, so the data sets them wherever an id is checked.
 */
package com.midadex.common.task;

import static com.midadex.framework.core.WorkflowTestSupport.batch;
import static com.midadex.framework.core.WorkflowTestSupport.read;
import static com.midadex.framework.core.WorkflowTestSupport.run;
import static com.midadex.framework.core.WorkflowTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.framework.ast.ClassCatalogContainer;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The graph-model builders of the four languages, each run from a workflow on token-XML ASTs, the
 * Java and Dart ones after the class-catalog builders of their language.
 */
class GraphModelBuildTasksTest {

	private static final String TASK = "com.midadex.common.task.impl.";
	/**
	 * Callee declares greet(String name), which returns name. The id and line-count attributes
	 * feed the ids the builder gives its vertices.
	 */
	private static final String CALLEE = "<tokens><package text=\"package\" line-count=\"1\"><identifier text=\"com.acme\"/></package>"
			+ "<class text=\"class\" line-count=\"2\"><identifier id=\"3\" text=\"Callee\" line-count=\"2\"/><body text=\"{\">"
			+ "<identifier text=\"String\" line-count=\"3\"/><method id=\"5\" text=\"greet\" line-count=\"3\"><left-parens text=\"(\">"
			+ "<item><identifier text=\"String\" line-count=\"3\"/><identifier id=\"8\" text=\"name\" line-count=\"3\"/></item></left-parens>"
			+ "<body text=\"{\"><return text=\"return\" line-count=\"4\"/><identifier id=\"11\" text=\"name\" line-count=\"4\"/></body>"
			+ "</method></body></class></tokens>";
	/** run(Callee callee) { String mode = "AES"; Cipher c = Cipher.getInstance(mode); if (mode) { callee.greet(mode); } } */
	private static final String CALLER = "<tokens><package text=\"package\" line-count=\"1\"><identifier text=\"com.acme\"/></package>"
			+ "<import text=\"import\" line-count=\"2\"><identifier text=\"javax.crypto.Cipher\" line-count=\"2\"/></import>"
			+ "<class text=\"class\" line-count=\"3\"><identifier id=\"4\" text=\"Caller\" line-count=\"3\"/><body text=\"{\">"
			+ "<identifier text=\"void\" line-count=\"4\"/><method id=\"6\" text=\"run\" line-count=\"4\"><left-parens text=\"(\">"
			+ "<item><identifier text=\"Callee\" line-count=\"4\"/><identifier id=\"9\" text=\"callee\" line-count=\"4\"/></item>"
			+ "</left-parens><body text=\"{\"><eq-assign line-count=\"5\"><lhs><identifier text=\"String\" line-count=\"5\"/>"
			+ "<identifier id=\"14\" text=\"mode\" line-count=\"5\"/></lhs><rhs><double-quoted-string id=\"16\" text=\"&quot;AES&quot;\" "
			+ "line-count=\"5\"/></rhs></eq-assign><eq-assign line-count=\"6\"><lhs><identifier text=\"Cipher\" line-count=\"6\"/>"
			+ "<identifier id=\"20\" text=\"c\" line-count=\"6\"/></lhs><rhs><executable-identifier id=\"22\" text=\"Cipher.getInstance\" "
			+ "line-count=\"6\"><left-parens text=\"(\"><identifier id=\"24\" text=\"mode\" line-count=\"6\"/></left-parens>"
			+ "</executable-identifier></rhs></eq-assign><if text=\"if\" line-count=\"7\"><condition line-count=\"7\">"
			+ "<identifier id=\"28\" text=\"mode\" line-count=\"7\"/></condition><body text=\"{\"><executable-identifier id=\"31\" "
			+ "text=\"callee.greet\" line-count=\"8\"><left-parens text=\"(\"><identifier id=\"33\" text=\"mode\" line-count=\"8\"/>"
			+ "</left-parens></executable-identifier></body></if></body></method></body></class></tokens>";
	/**
	 * Name and value pairs shared by every builder run: the execution mode, the processed.json
	 * map, and the files of the local, global and matched models, the communities text and the
	 * statistics folder.
	 */
	private static final String[] OUTPUTS = { "parameter-execution-mode", "build-data-for-crypto-analysis", "source-json-2",
			"processed.json", "target-rdf-1", "out/local.rdf", "target-graphml-1", "out/local.graphml", "target-rdf-2",
			"out/global.rdf", "target-graphml-2", "out/global.graphml", "target-text-2", "out/communities.txt", "target-rdf-4",
			"out/match.rdf", "target-graphml-4", "out/match.graphml", "target-csv", "out/statistics" };

	@TempDir
	Path dir;

	@BeforeEach
	void clearCatalogs() {
		// All four catalogs that the builders can use are emptied, since the container is shared
		// by the process.
		for (String language : new String[] { "java", "python", "c", "dart" }) {
			ClassCatalogContainer.getInstance().getClassCatalog(language).clear();
		}
	}

	/**
	 * Puts the extra pairs ahead of OUTPUTS, so that one array can be spread into batch. For
	 * example, outputs("target-rdf-3", "out/flow.rdf") gives those two entries followed by all of
	 * OUTPUTS.
	 */
	private static String[] outputs(String... more) {
		String[] all = new String[OUTPUTS.length + more.length];
		System.arraycopy(more, 0, all, 0, more.length);
		System.arraycopy(OUTPUTS, 0, all, more.length, OUTPUTS.length);
		return all;
	}

	@Test
	void javaModelAfterTheCatalogsHasCallsPayloadsConditionsAndTheCryptoCallsByName() throws Exception {
		write(dir, "in/Callee.xml", CALLEE);
		// A second class in the file: the marks per line are counted once all the same.
		write(dir, "in/Caller.xml", CALLER.replace("</tokens>", "<class text=\"class\" line-count=\"9\"><identifier id=\"40\" "
				+ "text=\"Helper\" line-count=\"9\"/><body text=\"{\"/></class></tokens>"));
		// Only Caller is mapped, so the FILE attribute checked below is /src/com/acme/Caller.java.
		write(dir, "processed.json", "{\"files\": {\"Caller\": \"/src/com/acme/Caller.java\"}}");
		// The Java catalog is written to out/catalog.json, which the local catalog task then reads
		// as its start, together with the knowledge base. The builder runs last and writes the
		// rewritten ASTs to out/ast.
		run(dir, batch(TASK + "BuildJavaClassCatalogImpl", "in:xml", null, "parameter-language", "java", "source-json",
				"out/catalog.json", "target-json", "out/status.json")
				+ batch(TASK + "BuildLocalClassCatalogImpl", "in:xml", null, "parameter-language", "java",
						"parameter-use-absolute-source-paths", "false", "source-json", "out/catalog.json", "source-knowledge-base-db",
						"crypto/crypto-knowledge-base.db", "target-json-1", "out/local.json", "target-json-2", "out/s.json", "target-json-4", "out/kb.json")
				+ batch(TASK + "JavaBuildGraphModelImpl", "in:xml", "out/ast:xml", outputs("target-json-1", "out/targets.json",
						"source-ast", "in/Caller.xml", "target-text-1", "out/marked.txt", "target-json-2", "out/marks.json")));
		String targets = read(dir, "out/targets.json").replaceAll("\\s+", "");
		// Greet is listed with both files: the one that declares it and the one that calls it.
		assertTrue(targets.contains("\"com.acme.Callee.greet\":[\"Callee.xml\",\"Caller.xml\"]"), targets);
		String local = read(dir, "out/local.rdf");
		// The call id joins the zero-padded line-count 6, the element id 22, the calling class and
		// the called method, whose class is resolved through the import.
		String call = "0006_22-com.acme.Caller-javax.crypto.Cipher.getInstance";
		// The transfer point carries the source path from processed.json, not the path of the XML
		// file.
		assertTrue(local.contains("<vertex:TRANSFERPOINT rdf:ID=\"TRANSFERPOINT." + call + "\" vertex:END=\"\" "
				+ "vertex:FILE=\"/src/com/acme/Caller.java\""), local);
		// The argument: a payload at position 1 using the variable that the value "AES" is written to.
		assertTrue(local.matches("(?s).*<vertex:PAYLOAD rdf:ID=\"PAYLOAD." + call + "_P1\"[^>]*POSITION=\"1\"[^/]*"
				+ "<edge:CONTAINED_BY rdf:resource=\"#TRANSFERPOINT." + call + "\"/>\\s*<edge:USES rdf:resource=\"#VARIABLE.com.acme.Caller.mode_1\"/>.*"),
				local);
		// The quotes of the literal are dropped in the VALUE id.
		assertTrue(local.contains("<edge:OVERWRITES rdf:resource=\"#VALUE.AES\"/>"), local);
		// The condition, given a new id, references the variable and calls what it guards.
		assertTrue(local.matches("(?s).*<vertex:COMPUTATIONALLOGIC rdf:ID=\"COMPUTATIONALLOGIC.0007_N\\d+-1-mode\\)\"[^>]*>\\s*"
				+ "<edge:REFERENCES rdf:resource=\"#VARIABLE.com.acme.Caller.mode_1\"/>\\s*<edge:CALLS rdf:resource="
				+ "\"#TRANSFERPOINT.0008_31-com.acme.Caller-com.acme.Callee.greet\"/>.*"), local);
		// The GraphML form of the local model writes each edge kind under the relation key.
		assertTrue(read(dir, "out/local.graphml").contains("<data key=\"relation\">CALLS</data>"));
		// The knowledge base knows the class and its method: the file's cluster holds a call of each.
		String match = read(dir, "out/match.rdf");
		assertTrue(match.contains("<edge:CONTAINS rdf:resource=\"#TRANSFERPOINT." + call + "\"/>")
				&& match.contains("<edge:CALLS rdf:resource=\"#TRANSFERTARGET.javax.crypto.Cipher\"/>"), match);
		// The rewritten AST of Caller carries the type resolved through the import.
		assertTrue(read(dir, "out/ast/Caller.xml").contains("type=\"javax.crypto.Cipher\""));
		assertTrue(read(dir, "out/marks.json").replaceAll("\\s+", "").contains("\"Caller\":{\"6\":2}"), read(dir, "out/marks.json"));
	}

	@Test
	void javaModelCopiesAnInstanceBeforeItsOwnLaterUsesOnly() throws Exception {
		// n = callee.count(); calleeTotal = n; m = callee.size;
		write(dir, "in/Caller.xml", "<tokens><class text=\"class\"><identifier text=\"Caller\"/><body text=\"{\"><eq-assign><lhs>"
				+ "<identifier text=\"n\"/></lhs><rhs><executable-identifier text=\"callee.count\"><left-parens text=\"(\"/>"
				+ "</executable-identifier></rhs></eq-assign><eq-assign><lhs><identifier text=\"calleeTotal\"/></lhs><rhs><identifier "
				+ "text=\"n\"/></rhs></eq-assign><eq-assign><lhs><identifier text=\"m\"/></lhs><rhs><identifier text=\"callee.size\"/>"
				+ "</rhs></eq-assign></body></class></tokens>");
		write(dir, "processed.json", "{\"files\": {\"Caller\": \"/src/Caller.java\"}}");
		// This builder runs with no catalog task before it, and its rewritten AST is read back.
		run(dir, batch(TASK + "JavaBuildGraphModelImpl", "in:xml", "out/ast:xml", OUTPUTS));
		String ast = read(dir, "out/ast/Caller.xml");
		// Splitting on the mark gives two parts only when it occurs once: a single copy for
		// callee, named callee_1, and none for calleeTotal, whose name only begins with callee.
		assertTrue(ast.split("sub-type=\"injection\"").length == 2 && ast.contains("ssa=\"callee_1\" text=\"callee\""), ast);
	}

	@Test
	void pythonModelCallsTheCataloguedClassesItNames() throws Exception {
		// Greeter is declared in one file, and main.xml calls it like a function to make an
		// instance.
		write(dir, "in/greeter.xml", "<tokens><class text=\"class\" line-count=\"1\"><identifier id=\"2\" text=\"Greeter\" "
				+ "line-count=\"1\"/><body/></class></tokens>");
		write(dir, "in/main.xml", "<tokens><eq-assign line-count=\"2\"><lhs><identifier id=\"4\" text=\"g\" line-count=\"2\"/></lhs>"
				+ "<rhs><executable-identifier id=\"6\" text=\"Greeter\" line-count=\"2\"><left-parens text=\"(\"/></executable-identifier>"
				+ "</rhs></eq-assign></tokens>");
		write(dir, "processed.json", "{\"files\": {\"main\": \"/src/main.py\"}}");
		run(dir, batch(TASK + "BuildPythonClassCatalogImpl", "in:xml", null, "parameter-language", "python", "source-json",
				"out/catalog.json", "target-json", "out/status.json")
				+ batch(TASK + "PythonBuildGraphModelImpl", "in:xml", "out/ast:xml", OUTPUTS));
		String local = read(dir, "out/local.rdf");
		// The call of the class name targets default.Greeter.Greeter, and the file main, with no
		// class, is named default.main.
		assertTrue(local.contains("<vertex:TRANSFERPOINT rdf:ID=\"TRANSFERPOINT.0002_6-default.main-default.Greeter.Greeter\""), local);
		// The variable g becomes g_1 and takes its type, default.Greeter, from the call.
		assertTrue(local.matches("(?s).*<vertex:VARIABLE rdf:ID=\"VARIABLE.default.main.g_1\"[^>]*TYPE=\"default.Greeter\">.*"), local);
	}

	@Test
	void aFileWithTwoClassesKeepsBothAndItsMethodFlow() throws Exception {
		// Square's method area makes two calls in a row. Circle follows in the same file with an
		// empty body.
		write(dir, "in/shapes.xml", "<tokens><class text=\"class\" line-count=\"1\"><identifier id=\"2\" text=\"Square\" line-count=\"1\"/>"
				+ "<body><def text=\"def\"/><method id=\"5\" text=\"area\" line-count=\"2\"><left-parens text=\"(\"/><body>"
				+ "<executable-identifier id=\"8\" text=\"compute\" line-count=\"3\"><left-parens text=\"(\"/></executable-identifier>"
				+ "<executable-identifier id=\"10\" text=\"report\" line-count=\"4\"><left-parens text=\"(\"/></executable-identifier>"
				+ "</body></method></body></class><class text=\"class\" line-count=\"5\"><identifier id=\"13\" text=\"Circle\" "
				+ "line-count=\"5\"/><body/></class></tokens>");
		write(dir, "processed.json", "{\"files\": {\"shapes\": \"/src/shapes.py\"}}");
		run(dir, batch(TASK + "BuildPythonClassCatalogImpl", "in:xml", null, "parameter-language", "python", "source-json",
				"out/catalog.json", "target-json", "out/status.json")
				+ batch(TASK + "PythonBuildGraphModelImpl", "in:xml", "out/ast:xml", outputs("target-rdf-3", "out/flow.rdf")));
		String local = read(dir, "out/local.rdf");
		// Each class of the file gets its own classifier, not only the first.
		assertTrue(local.contains("rdf:ID=\"CLASSIFIER.default.Square\"") && local.contains("rdf:ID=\"CLASSIFIER.default.Circle\""), local);
		// The flow model has a NEXT_IN_SEQUENCE edge; area, with its two calls in order, is the
		// only method here with more than one step.
		assertTrue(read(dir, "out/flow.rdf").contains("<edge:NEXT_IN_SEQUENCE"));
	}

	@Test
	void cModelNamesItsFileDefaultAndCallsWhatItsFunctionsCall() throws Exception {
		// A C function hash(char key) that calls strlen, with no class or package around it.
		write(dir, "in/util.xml", "<tokens><identifier text=\"int\" line-count=\"1\"/><method id=\"2\" text=\"hash\" line-count=\"1\">"
				+ "<left-parens text=\"(\"><item><identifier text=\"char\" line-count=\"1\"/><identifier id=\"5\" text=\"key\" "
				+ "line-count=\"1\"/></item></left-parens><body text=\"{\"><eq-assign line-count=\"2\"><lhs><identifier text=\"int\" "
				+ "line-count=\"2\"/><identifier id=\"9\" text=\"n\" line-count=\"2\"/></lhs><rhs><executable-identifier id=\"11\" "
				+ "text=\"strlen\" line-count=\"2\"><left-parens text=\"(\"><identifier id=\"13\" text=\"key\" line-count=\"2\"/>"
				+ "</left-parens></executable-identifier></rhs></eq-assign></body></method></tokens>");
		write(dir, "processed.json", "{\"files\": {\"util\": \"/src/util.c\"}}");
		// The C builder runs with no catalog task before it.
		run(dir, batch(TASK + "CppBuildGraphModelImpl", "in:xml", "out/ast:xml", OUTPUTS));
		String local = read(dir, "out/local.rdf");
		// strlen is in no catalog, so it is named inside the file's own default.util.
		String call = "0002_11-default.util-default.util.strlen";
		// The transfer point calls its target and contains the payload of its first argument, in
		// that order.
		assertTrue(local.matches("(?s).*<vertex:TRANSFERPOINT rdf:ID=\"TRANSFERPOINT." + call + "\"[^>]*FILE=\"/src/util.c\"[^>]*>\\s*"
				+ "<edge:CALLS rdf:resource=\"#TRANSFERTARGET.default.util.strlen\"/>\\s*<edge:CONTAINS rdf:resource=\"#PAYLOAD."
				+ call + "_P1\"/>.*"), local);
		// The function's own parameter key is payload P1 of hash.
		assertTrue(local.contains("<edge:CONTAINS rdf:resource=\"#PAYLOAD.default.util.hash_P1\"/>"), local);
		// The statistics target is a folder; its first file is read, and it starts with a header
		// row.
		assertTrue(read(dir, "out/statistics/" + dir.resolve("out/statistics").toFile().list()[0]).startsWith("File Name,"));
	}

	@Test
	void dartModelTypesWhatAFactoryOfAnImportedFileReturns() throws Exception {
		// Both files lie under /w/mypkg/lib/src, the greeter in util and the app in app.
		write(dir, "processed.json", "{\"files\": {\"greeter\": \"/w/mypkg/lib/src/util/greeter.dart\", "
				+ "\"app\": \"/w/mypkg/lib/src/app/app.dart\"}}");
		write(dir, "in/greeter.xml", "<tokens><class text=\"class\"><identifier text=\"Greeter\"/><body text=\"{\">"
				+ "<factory text=\"factory\"/><method text=\"create\"><left-parens text=\"(\"/><body text=\"{\"><return text=\"return\"/>"
				+ "<executable-identifier text=\"Greeter._\" qualified-name=\"mypkg.util.Greeter._\"/></body></method></body></class></tokens>");
		// app imports the greeter's file by a package URI and calls create with no class in front.
		write(dir, "in/app.xml", "<tokens><import text=\"import\"><single-quoted-string text=\"'package:mypkg/src/util/greeter.dart'\"/>"
				+ "</import><eq-assign line-count=\"4\"><lhs><identifier id=\"11\" text=\"g\" line-count=\"4\"/></lhs><rhs>"
				+ "<executable-identifier id=\"13\" text=\"create\" line-count=\"4\"><left-parens text=\"(\"/></executable-identifier>"
				+ "</rhs></eq-assign></tokens>");
		// The Dart catalog is built first, so the builder knows create and the class it returns.
		run(dir, batch(TASK + "BuildDartClassCatalogImpl", "in:xml", null, "parameter-language", "dart", "source-json",
				"processed.json", "target-path", "out/catalog.json", "target-json", "out/status.json")
				+ batch(TASK + "DartBuildGraphModelImpl", "in:xml", "out/ast:xml", OUTPUTS));
		String app = read(dir, "out/ast/app.xml");
		// g takes the class that the factory create returns, found through the import.
		assertTrue(app.matches("(?s).*<identifier id=\"11\"[^>]* text=\"g\" type=\"mypkg.util.Greeter\"/>.*"), app);
		// The call of create is recorded with the class mypkg.util.Greeter as both its
		// qualified-name and its resolved-path.
		assertTrue(app.contains("qualified-name=\"mypkg.util.Greeter\" resolved-path=\"mypkg.util.Greeter\" text=\"create\""), app);
	}
}
