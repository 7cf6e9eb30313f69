/*
 * Runs each class-catalog building task through a workflow on token-XML files written to a
 * temporary folder, and checks the JSON catalog and status it writes. The Java and Python tasks
 * list each class under its package, or under default when there is none, with the methods' return
 * and parameter types. The Dart task takes the package from the source path given in
 * processed.json. The local task marks the classes that have input files and adds the imported
 * classes and those of a knowledge-base database. The catalogs live in a process-wide container,
 * so they are emptied before every test.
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
 * The tasks that build class catalogs from token-XML ASTs, each run from a workflow.
 */
class ClassCatalogBuildTasksTest {

	/**
	 * Package prefix that each task class name is built from for batch.
	 */
	private static final String TASK = "com.midadex.common.task.impl.";
	/**
	 * Two methods for the Java builder. The identifier just before each method element is its
	 * return type: greet takes String name and int times, each in its own item, and count takes
	 * nothing.
	 */
	private static final String CALLEE = "<tokens><package text=\"package\"><identifier text=\"com.acme\"/></package>"
			+ "<public text=\"public\"/><class text=\"class\"><identifier text=\"Callee\"/><body text=\"{\">"
			+ "<public text=\"public\"/><identifier text=\"String\"/><method text=\"greet\"><left-parens text=\"(\">"
			+ "<item><identifier text=\"String\"/><identifier text=\"name\"/></item>"
			+ "<item><identifier text=\"int\"/><identifier text=\"times\"/></item></left-parens>"
			+ "<body text=\"{\"><return text=\"return\"/><identifier text=\"name\"/></body></method>"
			+ "<identifier text=\"int\"/><method text=\"count\"><left-parens text=\"(\"/></method></body></class></tokens>";
	/**
	 * One plain and one static import, and a method run whose single array parameter stands in the
	 * parentheses without an item; its body calls greet on callee with two arguments.
	 */
	private static final String CALLER = "<tokens><package text=\"package\"><identifier text=\"com.acme\"/></package>"
			+ "<import text=\"import\"><identifier text=\"java.util.List\"/></import>"
			+ "<import text=\"import\"><modifier><static text=\"static\"/></modifier><identifier text=\"java.util.Arrays.asList\"/></import>"
			+ "<class text=\"class\"><identifier text=\"Caller\"/><body text=\"{\">"
			+ "<identifier text=\"void\"/><method text=\"run\"><left-parens text=\"(\">"
			+ "<identifier text=\"String\"><left-bracket text=\"[\"/></identifier><identifier text=\"names\"/></left-parens>"
			+ "<body text=\"{\"><executable-identifier text=\"callee.greet\"><left-parens text=\"(\"><item><identifier text=\"names\"/></item>"
			+ "<item><numeric-literal text=\"2\"/></item></left-parens></executable-identifier></body></method></body></class></tokens>";

	/**
	 * JUnit gives each test a fresh folder, and write, run and read all work inside it.
	 */
	@TempDir
	Path dir;

	/** The catalogs are shared by the whole process: each test starts from empty ones. */
	@BeforeEach
	void clearCatalogs() {
		ClassCatalogContainer.getInstance().getClassCatalog("java").clear();
		ClassCatalogContainer.getInstance().getClassCatalog("python").clear();
	}

	@Test
	void javaCatalogHoldsEachClassWithItsMethodsAndParameterTypes() throws Exception {
		write(dir, "in/Callee.xml", CALLEE);
		write(dir, "in/Caller.xml", CALLER);
		// Batch takes the task class, the input folder and its type, no output folder, then name
		// and value pairs: the language, the file the catalog is written to, and the status file.
		run(dir, batch(TASK + "BuildJavaClassCatalogImpl", "in:xml", null, "parameter-language", "java", "source-json",
				"out/catalog.json", "target-json", "out/status.json"));
		// Whitespace is removed so that the checks do not depend on how the JSON is indented.
		String catalog = read(dir, "out/catalog.json").replaceAll("\\s+", "");
		// The built-in int gets a resolvedName equal to its name, while String keeps its name
		// only; imutable is false for both methods, and count has an empty parameter list.
		assertTrue(catalog.contains("\"com.acme.Callee\":[{\"name\":\"greet\",\"returnType\":{\"name\":\"String\"},"
				+ "\"parameters\":[{\"name\":\"name\",\"type\":{\"name\":\"String\"}},{\"name\":\"times\",\"type\":{\"name\":\"int\","
				+ "\"resolvedName\":\"int\"}}],\"imutable\":false},{\"name\":\"count\",\"returnType\":{\"name\":\"int\","
				+ "\"resolvedName\":\"int\"},\"parameters\":[],\"imutable\":false}]"), catalog);
		// A single parameter stands in the parentheses without an item; its array type is read back.
		assertTrue(catalog.contains("\"com.acme.Caller\":[{\"name\":\"run\",\"returnType\":{\"name\":\"void\",\"resolvedName\""
				+ ":\"void\"},\"parameters\":[{\"name\":\"names\",\"type\":{\"name\":\"String[]\"}}]"), catalog);
		// This task writes sourceAvailable false even for a class read from its own file; the
		// local task in the last test writes true.
		assertTrue(catalog.contains("\"com.acme.Caller\":{\"sourceAvailable\":false}"), catalog);
		// The status file has a resolvedTypes entry.
		assertTrue(read(dir, "out/status.json").contains("resolvedTypes"));
	}

	@Test
	void javaCatalogSetsAParametersModifierAsideAndReadsItsType() throws Exception {
		// The final modifier stands in its own element before the parameter's type and name, with
		// no item around them.
		write(dir, "in/Job.xml", "<tokens><class text=\"class\"><identifier text=\"Job\"/><body text=\"{\">"
				+ "<identifier text=\"void\"/><method text=\"stop\"><left-parens text=\"(\"><modifier><final text=\"final\"/>"
				+ "</modifier><identifier text=\"String\"/><identifier text=\"reason\"/></left-parens></method></body></class></tokens>");
		run(dir, batch(TASK + "BuildJavaClassCatalogImpl", "in:xml", null, "parameter-language", "java", "source-json",
				"out/catalog.json", "target-json", "out/status.json"));
		String catalog = read(dir, "out/catalog.json").replaceAll("\\s+", "");
		// Only the name and type are kept, and nothing of the modifier appears in the parameter.
		assertTrue(catalog.contains("\"parameters\":[{\"name\":\"reason\",\"type\":{\"name\":\"String\"}}]"), catalog);
	}

	@Test
	void pythonCatalogFilesClassesWithoutPackageUnderDefaultAndAFileWithoutClassUnderItsName() throws Exception {
		// A class with no package. Its return-type slot before the method holds the def element,
		// which the catalog then reports as the return type. Self and name each stand alone in an
		// item.
		write(dir, "in/greeter.xml", "<tokens><class text=\"class\"><identifier text=\"Greeter\"/><colon text=\":\"/><body>"
				+ "<def text=\"def\"/><method text=\"greet\"><left-parens text=\"(\"><item><identifier text=\"self\"/></item>"
				+ "<item><identifier text=\"name\"/></item></left-parens></method></body></class></tokens>");
		// A file with a function but no class.
		write(dir, "in/util.xml", "<tokens><def text=\"def\"/><method text=\"helper\"><left-parens text=\"(\"/></method></tokens>");
		run(dir, batch(TASK + "BuildPythonClassCatalogImpl", "in:xml", null, "parameter-language", "python", "source-json",
				"out/catalog.json", "target-json", "out/status.json"));
		String catalog = read(dir, "out/catalog.json").replaceAll("\\s+", "");
		// A parameter of one child has no type: it is reported and left out.
		assertTrue(catalog.contains("\"default.Greeter\":[{\"name\":\"greet\",\"returnType\":{\"name\":\"def\"},\"parameters\":[]"),
				catalog);
		// The file without a class becomes a class named after the file, util, under default.
		assertTrue(catalog.contains("\"default.util\":{"), catalog);
	}

	@Test
	void dartCatalogTakesThePackageFromTheOriginalPathAndAddsFactoriesAndGetters() throws Exception {
		// Maps each file name, without extension, to its source path. Here the path gives the
		// package mypkg.util, as the class key checked below shows.
		write(dir, "processed.json", "{\"files\": {\"greeter\": \"/work/mypkg/lib/src/util/greeter.dart\"}}");
		// The getter count has no parentheses and carries a qualified-name attribute. The factory
		// create returns a call to Greeter._.
		write(dir, "in/greeter.xml", "<tokens><class text=\"class\"><identifier text=\"Greeter\"/><body text=\"{\">"
				+ "<identifier text=\"int\"/><get text=\"get\"/><method text=\"count\" qualified-name=\"mypkg.util.Greeter.count\"/>"
				+ "<factory text=\"factory\"/><method text=\"create\"><left-parens text=\"(\"/><body text=\"{\"><return text=\"return\"/>"
				+ "<executable-identifier text=\"Greeter._\" qualified-name=\"mypkg.util.Greeter._\"/></body></method></body></class></tokens>");
		// For Dart, source-json is the processed.json map, and the catalog goes to target-path.
		run(dir, batch(TASK + "BuildDartClassCatalogImpl", "in:xml", null, "parameter-language", "dart", "source-json",
				"processed.json", "target-path", "out/catalog.json", "target-json", "out/status.json"));
		String catalog = read(dir, "out/catalog.json").replaceAll("\\s+", "");
		// The factory's return type is its own class, resolved, and its name takes the package
		// prefix, mypkg.util.create. The getter keeps its qualified-name and takes int, the
		// identifier before get, as its type. Create is listed first, though count comes first in
		// the source.
		assertTrue(catalog.contains("\"mypkg.util.Greeter\":[{\"name\":\"mypkg.util.create\",\"returnType\":{\"name\":"
				+ "\"mypkg.util.Greeter\",\"resolvedName\":\"mypkg.util.Greeter\"},\"imutable\":false},{\"name\":"
				+ "\"mypkg.util.Greeter.count\",\"returnType\":{\"name\":\"int\",\"resolvedName\":\"int\"},\"imutable\":false}]"), catalog);
	}

	@Test
	void dartCatalogAddsAGetterThatFollowsAFactory() throws Exception {
		write(dir, "processed.json", "{\"files\": {\"book\": \"/work/mypkg/lib/book.dart\"}}");
		// The reverse order of the previous test: the getter follows the factory, and String
		// before get must still become its type.
		write(dir, "in/book.xml", "<tokens><class text=\"class\"><identifier text=\"Book\"/><body text=\"{\">"
				+ "<factory text=\"factory\"/><method text=\"create\"><left-parens text=\"(\"/></method><identifier text=\"String\"/>"
				+ "<get text=\"get\"/><method text=\"title\" qualified-name=\"mypkg.Book.title\"/></body></class></tokens>");
		run(dir, batch(TASK + "BuildDartClassCatalogImpl", "in:xml", null, "parameter-language", "dart", "source-json",
				"processed.json", "target-path", "out/catalog.json", "target-json", "out/status.json"));
		String catalog = read(dir, "out/catalog.json").replaceAll("\\s+", "");
		// The getter is present under its qualified name with String as its return type.
		assertTrue(catalog.contains("{\"name\":\"mypkg.Book.title\",\"returnType\":{\"name\":\"String\""), catalog);
	}

	@Test
	void localCatalogMarksAnalysedClassesWithTheirFilesAndAddsImportsAndTheKnowledgeBase() throws Exception {
		// The start catalog has one class that no input file declares.
		write(dir, "start.json", "{\"classes\": {\"com.acme.Key\": {}}}");
		write(dir, "in/Callee.xml", CALLEE);
		write(dir, "in/Caller.xml", CALLER);
		// The local task reads the start catalog and the knowledge-base database, and writes the
		// catalog, the status and the knowledge-base output to target-json-1, 2 and 4.
		run(dir, batch(TASK + "BuildLocalClassCatalogImpl", "in:xml", null, "parameter-language", "java",
				"parameter-use-absolute-source-paths", "false", "source-json", "start.json", "source-knowledge-base-db",
				"crypto/crypto-knowledge-base.db", "target-json-1", "out/catalog.json", "target-json-2", "out/status.json",
				"target-json-4", "out/kb.json"));
		String catalog = read(dir, "out/catalog.json").replaceAll("\\s+", "");
		// A class read from an input file gets sourceAvailable true and the path of that file. The
		// pattern accepts any folder before in/, since the path lies under the temporary folder.
		assertTrue(catalog.matches(".*\"com.acme.Callee\":\\{\"sourceAvailable\":true,\"filePaths\":\\[\"[^\"]*/in/Callee.xml\"\\]}.*"),
				catalog);
		// An import gives its class with a constructor-like method, also in the method list; a static
		// import gives the class of its member.
		assertTrue(catalog.contains("\"java.util.List\":[{\"name\":\"java.util.List.List\",\"returnType\":{\"name\":\"java.util.List\"}"),
				catalog);
		assertTrue(catalog.contains("\"methodList\":[{\"name\":\"java.util.List.List\""), catalog);
		// Its method list is empty.
		assertTrue(catalog.contains("\"java.util.Arrays\":[]"), catalog);
		// Classes from the knowledge base, such as java.security.MessageDigest, are added, and
		// com.acme.Key from the start catalog is kept.
		assertTrue(catalog.contains("\"java.security.MessageDigest\":{") && catalog.contains("\"com.acme.Key\":{"), catalog);
	}
}
