/*
 * Runs each text and file task through the workflow test support: a test writes input files under
 * a temporary directory, joins one or more batch steps into one workflow string for run, then
 * reads the outputs back and compares them. Each batch names the task class, an input
 * folder:extension pair and an output folder:extension pair, then key and value parameters.
 * Outputs land in the output folder, or in the folder a target-path parameter names. Steps in one
 * workflow read the same inputs, and later steps may read files that earlier steps wrote.
 */
package com.midadex.common.task;

import static com.midadex.framework.core.WorkflowTestSupport.batch;
import static com.midadex.framework.core.WorkflowTestSupport.read;
import static com.midadex.framework.core.WorkflowTestSupport.run;
import static com.midadex.framework.core.WorkflowTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The text and file tasks, each run from a workflow.
 */
class TextTasksTest {

	/**
	 * JUnit gives each test method its own new directory, and every relative path passed to write,
	 * read and the tasks resolves against it.
	 */
	@TempDir
	Path dir;

	@Test
	void convertEncodingWritesTheTargetEncodingAndReplacesWhatItCannotHold() throws Exception {
		// Files.write needs the folder to exist; the support's write helper, used in the other
		// tests, makes it itself.
		Files.createDirectories(dir.resolve("in"));
		// The input is written as UTF-8, matching source-encoding; ñ and é are two bytes each in
		// this form.
		Files.write(dir.resolve("in/a.txt"), "señor café".getBytes("UTF-8"));
		// The same file is converted twice: to ISO-8859-1, which holds ñ and é, and to US-ASCII,
		// which holds neither, each into its own target-path folder.
		run(dir, batch("com.midadex.common.task.impl.ConvertEncodingImpl", "in:txt", "x:txt", "source-encoding", "UTF-8",
				"target-encoding", "ISO-8859-1", "target-path", "latin")
				+ batch("com.midadex.common.task.impl.ConvertEncodingImpl", "in:txt", "x:txt", "source-encoding", "UTF-8",
						"target-encoding", "US-ASCII", "target-path", "ascii"));
		// Compared as bytes because read decodes text; the task ends its one output line with \n
		// even though the input had none.
		assertArrayEquals("señor café\n".getBytes("ISO-8859-1"), Files.readAllBytes(dir.resolve("latin/a.txt")));
		// Each character that US-ASCII cannot hold becomes one question mark, so "señor café"
		// turns into "se?or caf?".
		assertEquals("se?or caf?\n", read(dir, "ascii/a.txt"));
	}

	@Test
	void selectionListAndClusterCopyOnlyListedFiles() throws Exception {
		// abcd01 ends in CRLF so the test can tell a byte-for-byte copy from the rewritten cluster
		// output.
		write(dir, "in/abcd01.cbl", "one\r\n");
		write(dir, "in/wxyz02.cbl", "two\n");
		// The list has two keys, "ABCD" with an empty list and "abcd01" with one entry; wxyz02
		// appears under neither.
		write(dir, "list.json", "{\"ABCD\": [], \"abcd01\": [\"x\"]}");
		// Three steps: a selection copy into sel, a cluster into cluster, and a second cluster
		// into latin with an ISO-8859-1 target encoding.
		run(dir, batch("com.midadex.common.task.impl.CopyWIthSelectionListImpl", "in:cbl", "sel:cbl", "source-json", "list.json")
				+ batch("com.midadex.common.legacy.tools.task.impl.ClusterImpl", "in:cbl", "x:cbl", "source-json", "list.json",
						"target-path", "cluster")
				+ batch("com.midadex.common.legacy.tools.task.impl.ClusterImpl", "in:cbl", "x:cbl", "source-json", "list.json",
						"target-path", "latin", "target-encoding", "ISO-8859-1"));
		// The selection copy keeps the name, the extension and the CRLF of the listed file
		// unchanged.
		assertEquals("one\r\n", read(dir, "sel/abcd01.cbl"));
		assertFalse(Files.exists(dir.resolve("sel/wxyz02.cbl")));
		// The cluster writes the file under an ABCD folder, drops the .cbl extension and turns the
		// CRLF into \n.
		assertEquals("one\n", read(dir, "cluster/ABCD/abcd01"));
		// The content is plain ASCII, so the ISO-8859-1 output reads the same as the default one.
		assertEquals("one\n", read(dir, "latin/ABCD/abcd01"));
		// No folder is made for the unlisted module.
		assertFalse(Files.exists(dir.resolve("cluster/WXYZ")));
	}

	@Test
	void extractCommentsKeepsWhatThePreprocessedTextLacks() throws Exception {
		// One line has code and a trailing comment, one has code only and one has only a block
		// comment; pre.txt holds the first two lines with their comments removed.
		write(dir, "in/A.java", "int a; // note\nint b;\n/* c */\n");
		write(dir, "pre.txt", "int a;\nint b;\n");
		run(dir, batch("com.midadex.common.task.impl.ExtractCommentsImpl", "in:java", "out:txt", "source-text", "pre.txt"));
		// Each output line is the source line with its code blanked to spaces, which keeps the
		// comment at its column: "int a; // note" becomes seven spaces and "// note", and "int b;"
		// becomes six spaces. The third source line has no line in pre.txt and gives none here.
		assertEquals("       // note\n      \n", read(dir, "out/A.txt"));
	}

	@Test
	void extractTimingWritesEachFileWithTheTimeToTheNext() throws Exception {
		// Three lines carry "Processing File Path" and one other line lies between them; the times
		// differ only in seconds: 30.000, 31.250 and 32.000.
		write(dir, "in/run.log", "[2026-12-17 11:35:30.000] Processing File Path: /x/a/A.cbl\nother\n"
				+ "[2026-12-17 11:35:31.250] Processing File Path: /x/B.cbl\n[2026-12-17 11:35:32.000] Processing File Path: /C.cbl\n");
		run(dir, batch("com.midadex.common.task.impl.ExtractTimingFromLogsImpl", "in:log", "out:csv"));
		// Each row is the quoted last path segment and the milliseconds to the next marked line:
		// 31.250 - 30.000 = 1250 for A.cbl and 32.000 - 31.250 = 750 for B.cbl. C.cbl has no next
		// line and so no row.
		assertEquals("\"A.cbl\",1250\n\"B.cbl\",750\n", read(dir, "out/run.csv"));
	}

	@Test
	void capturedDifferencesMergeBackByTextAndByLineNumber() throws Exception {
		// b changes to X, then twice to Y (ambiguous), and the last line d to D.
		write(dir, "in/old.txt", "a\nb\nc\nb\nc\nb\nc\nd\n");
		write(dir, "new.txt", "a\nX\nc\nY\nc\nY\nc\nD\n");
		// The capture step writes diff/old.json plus the two summary files; both merge steps then
		// read diff/old.json and apply it to the same old input.
		run(dir, batch("com.midadex.common.task.impl.CaptureTextDifferencesImpl", "in:txt", "diff:json", "source-text", "new.txt",
				"target-json-1", "changes.json", "target-json-2", "base.json")
				+ batch("com.midadex.common.task.impl.MergeTextDifferencesImpl", "in:txt", "merged:txt", "source-json", "diff/old.json")
				+ batch("com.midadex.common.task.impl.MergeTextDifferencesLineNumberImpl", "in:txt", "byline:txt", "source-json",
						"diff/old.json"));
		assertTrue(read(dir, "diff/old.json").contains("\"lineNumber\": 6,\n      \"isAmbigous\": true"));
		assertEquals("{\n  \"b\": [\n    \"Y\"\n  ],\n  \"d\": [\n    \"D\"\n  ]\n}", read(dir, "changes.json"));
		// base.json holds the same mapping with a single string for each old text.
		assertEquals("{\n  \"b\": \"Y\",\n  \"d\": \"D\"\n}", read(dir, "base.json"));
		// Merging by text rewrites every b, including the one that became X, as "Y - Ambigous"; d
		// becomes D.
		assertEquals("a\nY - Ambigous\nc\nY - Ambigous\nc\nY - Ambigous\nc\nD\n", read(dir, "merged/old.txt"));
		assertEquals("a\nb\nc\nb\nc\nY\nc\nD\n", read(dir, "byline/old.txt"));
	}

	@Test
	void generateJarFileListExtractsTheJavaSourcesOfASourcesJar() throws Exception {
		// Files.newOutputStream does not create the in folder, so it is made first.
		Files.createDirectories(dir.resolve("in"));
		// The jar holds a Java source, an entry whose name climbs above the output root and a
		// non-Java META-INF entry; only the first entry has bytes.
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(dir.resolve("in/lib-sources.jar")))) {
			jar.putNextEntry(new JarEntry("com/x/A.java"));
			jar.write("class A {}".getBytes());
			jar.putNextEntry(new JarEntry("../evil.java"));
			jar.putNextEntry(new JarEntry("META-INF/x.txt"));
		}
		// source-path names the jar; sources go under src and the list of jars goes to jars.json.
		run(dir, batch("com.midadex.common.task.impl.GenerateJarFileListImpl", "in:jar", "x:x", "source-path", "in/lib-sources.jar",
				"target-path", "src", "target-json", "jars.json"));
		// The source is written at its package path without the .java extension.
		assertEquals("class A {}", read(dir, "src/com/x/A"));
		// Resolving "../" from src would land in dir itself, and nothing is written there.
		assertFalse(Files.exists(dir.resolve("evil")));
		// The list records the jar by a path that ends with its location under the temporary
		// directory.
		assertTrue(read(dir, "jars.json").contains("/in/lib-sources.jar\""));
	}

	@Test
	void pullSourceCopiesAndWrapHtmlPreEscapes() throws Exception {
		// The line holds < and &, the characters that HTML escaping has to change.
		write(dir, "in/A.java", "if (a < b && c) {}\n");
		run(dir, batch("com.midadex.common.file.task.PullSource", "in:java", "pulled:java")
				+ batch("com.midadex.common.file.task.WrapHtmlPre", "in:java", "html:html"));
		// PullSource copies the file with no change.
		assertEquals("if (a < b && c) {}\n", read(dir, "pulled/A.java"));
		// WrapHtmlPre escapes < and &, wraps the text in pre tags, ends with a newline after the
		// closing tag and writes a .html file.
		assertEquals("<pre>if (a &lt; b &amp;&amp; c) {}\n</pre>\n", read(dir, "html/A.html"));
	}

	@Test
	void classifyDocumentSortsSourcesByLanguage() throws Exception {
		// COBOL division headers, an assembler CSECT with a DC and plain prose, all with the same
		// extension, so only their content can decide where they go.
		write(dir, "in/PGM1.src", "       IDENTIFICATION DIVISION.\n       PROCEDURE DIVISION.\n           MOVE A TO B.\n");
		write(dir, "in/ASM1.src", "X CSECT\n DC F'1'\n");
		write(dir, "in/NOTE.src", "hello\n");
		// The five numbered target paths each get a folder named after a language, plus one for
		// unknown; each file goes to one folder.
		run(dir, batch("com.midadex.common.legacy.tools.task.ClassifyDocumentImpl", "in:src", "x:x", "target-path-1", "pl1",
				"target-path-2", "asm", "target-path-3", "cobol", "target-path-4", "rpg", "target-path-5", "unknown"));
		// Only the content is checked for the COBOL file, not the whole output.
		assertTrue(read(dir, "cobol/PGM1.src").contains("MOVE A TO B."));
		assertEquals("X CSECT\n DC F'1'\n", read(dir, "asm/ASM1.src"));
		assertEquals("hello\n", read(dir, "unknown/NOTE.src"));
	}
}
