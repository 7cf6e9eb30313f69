/*
 * Each test writes its inputs into a temporary folder with write, runs one or more workflow
 * batches built by batch through run, and reads back what the tasks wrote with read. The tasks
 * covered are the standalone driver generator, the two outcome listings taken from an AST, reverse
 * tokenizing on both of its processing paths, package description extraction from HTML, and
 * variable filtering against a data dictionary.
 */
package com.midadex.common;

import static com.midadex.framework.core.WorkflowTestSupport.batch;
import static com.midadex.framework.core.WorkflowTestSupport.read;
import static com.midadex.framework.core.WorkflowTestSupport.run;
import static com.midadex.framework.core.WorkflowTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tasks that read token-XML, ASTs and other XML, each run from a workflow.
 */
class AstTasksTest {

	/**
	 * A fresh folder for each test; every path given to write, read and run is relative to it.
	 */
	@TempDir
	Path dir;

	@Test
	void xrtToStandAloneTaskWritesDriverParametersAndConstantsSharingNamesOfEqualPaths() throws Exception {
		// Copy writes copy:cbl and Detabify reads copy:cbl, so the second batch's source path is
		// the first batch's target path.
		write(dir, "xrt/my-task_one.xrt", "<workflow>"
				+ batch("a.b.Copy", "in:cbl", "copy:cbl", "filter", "x")
				+ batch("a.b.Detabify", "copy:cbl", "detab:txt") + "</workflow>");
		// The three target-java parameters name the folders for the driver, its parameters and its
		// constants; the assertions show that the task name my-task_one becomes the class name
		// MyTaskOne and the package my.task.one.
		run(dir, batch("com.midadex.common.task.XrtToStandAloneTask", "xrt:xrt", "out:java",
				"target-java-1", "main", "target-java-2", "parms", "target-java-3", "consts"));
		String driver = read(dir, "main/MyTaskOne");
		assertTrue(driver.startsWith("package com.midadex.lang.cobol.standalone.my.task.one;"));
		assertTrue(driver.contains("runTask(a.b.impl.CopyImpl.class"));
		// Detabify's source is Copy's target path, so it reads Copy's target name.
		assertTrue(driver.contains("runTask(a.b.impl.DetabifyImpl.class, new LocalParameterList() {\n\n\t\t\t@Override\n"
				+ "\t\t\tpublic void addLocalPrameters(LocalParameters lparms) {\n"
				+ "\t\t\t\tlparms.addParm(SOURCE_PATH, uparms.getValue(COPY_TARGET_PATH_NAME__1));\n"));
		assertTrue(read(dir, "parms/MyTaskOne").contains("addGlobal(MyTaskOneConstants.COPY_TARGET_PATH_NAME__1, \"copy/*.cbl\");"));
		// Splitting on a tab followed by "String " yields one more piece than there are
		// declarations, so subtracting one counts them; four are expected.
		assertEquals(4, read(dir, "consts/MyTaskOne").split("\tString ").length - 1);
	}

	/**
	 * WS-TOTAL is assigned unconditionally, WS-COUNT under an if on WS-FLAG, and WS-IDX under a
	 * while on WS-FLAG. The SQL ids appear as S2 before S1, and only the assigned identifiers
	 * carry the ids I1 to I3.
	 */
	private static final String PROGRAM = "<program>"
			+ "<eq-assign><lhs><identifier id='I1' text='WS-TOTAL'/></lhs></eq-assign>"
			+ "<if><condition><identifier text='WS-FLAG'/></condition>"
			+ "<then><eq-assign><lhs><identifier text='WS-TABLE'/><identifier id='I2' text='WS-COUNT'/></lhs></eq-assign></then></if>"
			+ "<while><condition><identifier text='WS-FLAG'/></condition>"
			+ "<eq-assign><lhs><identifier id='I3' text='WS-IDX'/></lhs></eq-assign></while>"
			+ "<sql-select id='S2'/><sql-insert id='S1'/></program>";

	@Test
	void generateOutcomeListsAssignedVariablesAllOrUnderAFilteredCondition() throws Exception {
		write(dir, "ast/P.xml", PROGRAM);
		// A blank filter lists every assigned variable. The output is sorted rather than in
		// document order, and " Flag, ,xyz" still matches both the if and the while on WS-FLAG
		// despite the differing case and blanks.
		run(dir, batch("com.midadex.common.task.impl.GenerateOutcomeFromAstImpl", "ast:xml", "all:txt", "parameter-filter", " ")
				+ batch("com.midadex.common.task.impl.GenerateOutcomeFromAstImpl", "ast:xml", "flag:txt", "parameter-filter", " Flag, ,xyz"));
		assertEquals("WS-COUNT\nWS-IDX\nWS-TOTAL\n", read(dir, "all/P.txt"));
		assertEquals("WS-COUNT\nWS-IDX\n", read(dir, "flag/P.txt"));
	}

	@Test
	void generateOutcomeIdListsSqlIdsOrIdsOfAssignmentsUnderAFilteredIf() throws Exception {
		write(dir, "ast/P.xml", PROGRAM);
		// An empty filter lists the SQL ids sorted, so S1 comes first. The filter "flag" gives
		// only I2: I3 sits under a while rather than an if, and WS-TABLE has no id.
		run(dir, batch("com.midadex.common.task.impl.GenerateOutcomeIdFromAstImpl", "ast:xml", "all:txt", "parameter-filter", "")
				+ batch("com.midadex.common.task.impl.GenerateOutcomeIdFromAstImpl", "ast:xml", "flag:txt", "parameter-filter", "flag"));
		assertEquals("S1\nS2\n", read(dir, "all/P.txt"));
		assertEquals("I2\n", read(dir, "flag/P.txt"));
	}

	@Test
	void reverseTokenizeRebuildsTheTextOnTheSaxAndTheDomPath() throws Exception {
		// The trace-id token has no text, and the expected output shows that it adds nothing
		// between the string and the period.
		write(dir, "tok/HELLO.xml", "<tokens><line-number text='#A000100A#'/><identifier text='DISPLAY'/>"
				+ "<white-space text='#20#'/><string text=\"'A#23#B &amp; C'\"/><trace-id id='T1'/><period text='.'/><eol text='#0A#'/>"
				+ "<tab text='#09#'/><identifier text='STOP'/><eol text='#0A#'/></tokens>");
		// These eol tokens have no text attribute, yet each one still ends a line, as the BYE
		// output shows.
		write(dir, "tok/BYE.xml", "<tokens><identifier text='EXIT'/><eol/><identifier text='END'/><eol/></tokens>");
		// "True" selects the SAX path and "no" the DOM path, and both must rebuild HELLO
		// identically.
		run(dir, batch("com.midadex.common.legacy.tools.task.ReverseTokenize", "tok:xml", "sax:cbl", "use-sax-processing", "True")
				+ batch("com.midadex.common.legacy.tools.task.ReverseTokenize", "tok:xml", "dom:cbl", "use-sax-processing", "no"));
		assertEquals("000100DISPLAY 'A#B & C'.\n\tSTOP\n", read(dir, "sax/HELLO.cbl"));
		assertEquals(read(dir, "sax/HELLO.cbl"), read(dir, "dom/HELLO.cbl"));
		assertEquals("EXIT\nEND\n", read(dir, "dom/BYE.cbl"));
	}

	@Test
	void extractPackageDescriptionKeepsTheFirstPurposeOfEachPackage() throws Exception {
		// The key PAY comes from the file name. The title collapses runs of whitespace, and the
		// purpose is the next paragraph after the one reading Purpose, skipping the div. The v3
		// file names the same package, but its "Other." is not kept, and NOTES has no Purpose
		// paragraph, so it adds no entry.
		write(dir, "html/A-03-PAY_v2.html", "<html xmlns='http://www.w3.org/1999/xhtml'><body><h1>Doc</h1>"
				+ "<p>Pay  package\n overview</p><p> Purpose </p><div/><p>Computes pay.</p></body></html>");
		write(dir, "html/A-03-PAY_v3.html", "<html><body><p>Later</p><p>Purpose</p><p>Other.</p></body></html>");
		write(dir, "html/NOTES.html", "<html><body><div/></body></html>");
		run(dir, batch("com.midadex.lcommon.legacy.tools.tika.task.impl.ExtractPackageDescriptionImpl", "html:html", "out:txt",
				"target-json-1", "out/packages.json"));
		assertEquals("{\n  \"map\": {\n    \"PAY\": {\n      \"title\": \"Pay package overview\",\n"
				+ "      \"purpose\": \"Computes pay.\"\n    }\n  }\n}", read(dir, "out/packages.json"));
	}

	@Test
	void filterVariablesListsUsedMatchingVariablesWithTheParentOfA88AfterTheLastFile() throws Exception {
		// The files are empty; only their names matter, and they become the program names listed
		// in the JSON.
		write(dir, "src/PGM1.cbl", "");
		write(dir, "src/PGM2.cbl", "");
		// WS-FLAG owns the 88-level FLAG-ON and WS-UNUSED is never used in the AST. OTHER is used
		// but does not match the regex.
		write(dir, "ddm.json", "{'records': [{'level': 1, 'name': 'WS-REC', 'children': ["
				+ "{'level': 5, 'name': 'WS-FLAG', 'children': [{'level': 88, 'name': 'FLAG-ON'}]},"
				+ "{'level': 5, 'name': 'WS-COUNT'}, {'level': 5, 'name': 'WS-UNUSED'}]}, {'level': 77, 'name': 'OTHER'}]}");
		write(dir, "ast.xml", "<p><identifier text='FLAG-ON'/><identifier text='WS-COUNT'/><identifier text='OTHER'/></p>");
		run(dir, batch("com.midadex.common.legacy.tools.task.impl.FilterVariablesImpl", "src:cbl", "out:txt", "source-path", "ddm.json",
				"source-ast", "ast.xml", "parameter-regex", "WS-.*|FLAG-.*", "target-json", "out/vars.json"));
		// Only the last file gets a text listing. There, the use of FLAG-ON is reported as its
		// parent WS-FLAG, while the JSON maps each listed variable to both programs.
		assertFalse(Files.exists(dir.resolve("out/PGM1.txt")));
		assertEquals("WS-COUNT\nWS-FLAG\n", read(dir, "out/PGM2.txt"));
		assertEquals("{\n  \"WS-COUNT\": [\n    \"PGM1\",\n    \"PGM2\"\n  ],\n  \"WS-FLAG\": [\n    \"PGM1\",\n    \"PGM2\"\n  ]\n}",
				read(dir, "out/vars.json"));
	}
}
