/*
 * Runs report-writing tasks from workflows on small inputs in a temporary directory and checks
 * fragments of the HTML they write. Each test writes its sources and option files, runs the
 * batches and asserts on exact markup. The whole page is passed as the failure message, so a
 * mismatch shows the output.
 */
package com.midadex.common.task;

import static com.midadex.framework.core.WorkflowTestSupport.batch;
import static com.midadex.framework.core.WorkflowTestSupport.read;
import static com.midadex.framework.core.WorkflowTestSupport.run;
import static com.midadex.framework.core.WorkflowTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tasks that write HTML reports, each run from a workflow.
 */
class HtmlReportTasksTest {

	@TempDir
	Path dir;

	@Test
	void inventoryReportsMatchesAndLinesOfCodeByFolder() throws Exception {
		write(dir, "in/src/cbl/A.cbl", "MOVE A TO B\nDISPLAY X\n");
		write(dir, "patterns.txt", "move\n");
		// The pattern move is shown wrapped as ^.*move.*$ and still matches the uppercase MOVE, so
		// matching ignores case.
		run(dir, batch("com.midadex.common.legacy.tools.task.impl.CollectInventoryImpl", "in:cbl", "x:x", "source-path", "patterns.txt",
				"target-html", "search.html")
				+ batch("com.midadex.common.legacy.tools.task.impl.GenerateInventoryImpl", null, "x:x", "target-html", "inventory.html"));
		String search = read(dir, "search.html");
		assertTrue(search.contains("<th>Match pattern</th>"), search);
		assertTrue(search.contains("<td rowspan=\"1\" valign=\"top\">^.*move.*$</td>"), search);
		assertTrue(search.contains("/in/src/cbl/A.cbl</td>\n<td>1 MOVE A TO B<br/></td>"), search);
		String inventory = read(dir, "inventory.html");
		// The row lists folder src, subfolder cbl, type cbl, 1 file and 2 lines.
		assertTrue(inventory.contains("<td>src</td>\n<td>cbl</td>\n<td>cbl</td>\n<td align=\"right\">1</td>\n<td align=\"right\">2</td>"),
				inventory);
	}

	@Test
	void caseNavigatorListsEverySourceOnce() throws Exception {
		write(dir, "cases/one.txt", "");
		write(dir, "cases/sub/two.txt", "");
		// Sources are listed by path relative to cases, with nested files keeping their subfolder.
		run(dir, batch("com.midadex.common.task.BuildCaseNavigatorImpl", "cases:txt", "x:x", "target-path", "cases.html"));
		String html = read(dir, "cases.html");
		// Only the start of the title is fixed, hence startsWith.
		assertTrue(html.startsWith("<html>\n<head><title>Case Navigator - "), html);
		assertTrue(html.contains("<table border=\"1\"><tr><th>Case Name</th>\n</tr>\n<tr><td>one.txt</td>\n</tr>\n<tr><td>sub/two.txt</td>\n</tr>\n</table>"), html);
	}

	@Test
	void variableDependenciesAreFollowedPassByPassAndUnresolvedOnesReportedApart() throws Exception {
		// The program sets A from B and C and B from D, and calls a method named with setKey,
		// passing K.
		write(dir, "in/PGM1.xml", "<program><eq-assign><lhs><identifier text=\"A\"/></lhs><rhs><identifier text=\"B\"/>"
				+ "<identifier text=\"C\"/></rhs></eq-assign><eq-assign><lhs><identifier text=\"B\"/></lhs><rhs>"
				+ "<identifier text=\"D\"/></rhs></eq-assign><executable-identifier text=\"cipher.setKey\"><identifier text=\"K\"/>"
				+ "</executable-identifier></program>");
		// The filter names the start points: the variable A and the call matching setKey.
		write(dir, "filter.txt", "A\nsetKey\n");
		// C has the value 10 under record WS; D has no values.
		write(dir, "data.json", "{\"records\":[{\"level\":1,\"name\":\"WS\",\"children\":[{\"level\":5,\"name\":\"C\","
				+ "\"values\":[\"10\"]},{\"level\":5,\"name\":\"D\"}]}]}");
		run(dir, batch("com.midadex.common.task.impl.VariableDependencyAnalysisImpl", "in:xml", "x:x", "source-text", "filter.txt",
				"source-json", "data.json", "target-html-1", "full.html", "target-html-2", "unresolved.html"));
		String full = read(dir, "full.html");
		// A's row spans its two dependencies. C is found in the data, so it is blue with record WS
		// and value 10; B, itself assigned, has empty data cells.
		assertTrue(full.contains("<td rowspan=\"2\">A</td>\n<td>B</td>\n<td></td>\n<td></td>\n</tr>\n"
				+ "<tr><td style=\"color: #0000ff;\">C</td>\n<td>WS</td>\n<td>10</td>"), full);
		// B is followed in pass 2, and D, which has no value, is shown in red like K.
		assertTrue(full.contains("Pass 2</td>\n</tr>\n<tr><td rowspan=\"1\">B</td>\n<td style=\"color: #ff0000;\">D</td>"), full);
		String unresolved = read(dir, "unresolved.html");
		assertTrue(unresolved.contains("<td rowspan=\"1\">cipher.setKey</td>\n<td style=\"color: #ff0000;\">K</td>"), unresolved);
		// Resolved chains starting from A stay out of the unresolved report.
		assertTrue(!unresolved.contains(">C<") && !unresolved.contains(">A<"), unresolved);
	}

	@Test
	void variableDependenciesInACycleEndOnceEachVariableIsKnown() throws Exception {
		// A = B; B = T; T = A
		String assign = "<eq-assign><lhs><identifier text=\"%s\"/></lhs><rhs><identifier text=\"%s\"/></rhs></eq-assign>";
		// The arguments fill the template as lhs, rhs pairs.
		write(dir, "in/PGM2.xml", "<program>" + String.format(assign + assign + assign, "A", "B", "B", "T", "T", "A") + "</program>");
		write(dir, "filter.txt", "A\n");
		// The preemptive timeout turns an endless walk around the cycle into a test failure
		// instead of a hang.
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> run(dir, batch("com.midadex.common.task.impl.VariableDependencyAnalysisImpl",
				"in:xml", "x:x", "source-text", "filter.txt", "target-html-1", "full.html", "target-html-2", "unresolved.html")));
		String full = read(dir, "full.html");
		// T is reached in pass 3 and its source A is already known, so no pass 4 runs.
		assertTrue(full.contains("Pass 3</td>\n</tr>\n<tr><td rowspan=\"1\">T</td>\n<td>A</td>") && !full.contains("Pass 4"), full);
	}
}
