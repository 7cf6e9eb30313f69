/*
 * Runs report tasks through workflow batches on files in a temporary folder and reads back the
 * workbooks they write. Token-XML sources mark each line end with an eol element whose id gives
 * the source and line. MetricsReport is a shared instance whose list is cleared before each test
 * so rows from an earlier run cannot appear. The duplicate test builds an RDF graph of score
 * vertices, loads it into a memory vertex environment and reports the groups.
 */
package com.midadex.common.legacy.tools;

import static com.midadex.framework.core.WorkflowTestSupport.batch;
import static com.midadex.framework.core.WorkflowTestSupport.read;
import static com.midadex.framework.core.WorkflowTestSupport.readXlsx;
import static com.midadex.framework.core.WorkflowTestSupport.run;
import static com.midadex.framework.core.WorkflowTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midadex.framework.metrics.MetricsReport;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The metrics and duplicate reports, each run from a workflow, and the workbooks they write.
 */
class ReportTasksTest {

	/**
	 * Package prefix of the report task classes.
	 */
	private static final String REPORTS = "com.midadex.common.legacy.tools.reports.task.impl.";
	/** Five lines: a blank one, one of a copybook, and three moves, an if and a when. */
	private static final String PROG = "<program>\n<move token-type=\"instruction\"/><cr/><lf/><eol id=\"PROG.1\"/>\n"
			+ "<eol id=\"PROG.2\"/>\n<if token-type=\"instruction\"/><eol id=\"COPY.3\"/>\n<when/><eol id=\"PROG.4\"/>\n"
			+ "<move/><eol id=\"PROG.5\"/>\n</program>\n";

	@TempDir
	Path dir;

	@BeforeEach
	void clearReport() {
		MetricsReport.getInstance().getList().clear();
	}

	@Test
	void metricsCountTheLinesAndStatementsOfEachSourceIntoOneWorkbookAndPageAfterTheLast() throws Exception {
		write(dir, "in/CBL/PROG.xml", PROG);
		write(dir, "in/BMS/MAP.xml", "<program><identifier/><eol id=\"MAP.1\"/><identifier/><eol id=\"MAP.2\"/></program>");
		// One task run covers both the CBL and the BMS source folder.
		run(dir, batch(REPORTS + "GenerateMetricsImpl", "in:xml", "out:html", "target-xlsx", "out/metrics.xlsx"));
		// One row per source after the header, MAP before PROG.
		assertEquals(List.of("Name|Lines Of Code|Lines Of Code - No Comments|Lines Of Code - No Copybooks|Instructions|"
				+ "Assignments|Conditionals|Cyclomatic Complexity|Normalized Complexity",
				"MAP|#2|#1|#1|#0|#0|#0|#1|#500", "PROG|#5|#3|#2|#2|#2|#2|#3|#600"), readXlsx(dir, "out/metrics.xlsx"));
		// Only PROG's page gets content; MAP's page is empty.
		assertEquals("", read(dir, "out/BMS/MAP.html"));
		assertTrue(read(dir, "out/CBL/PROG.html").contains("<tr><td>PROG</td>\n<td>5</td>\n<td>3</td>\n<td>2</td>"));
	}

	@Test
	void mamMetricsCountTheSourcePathFileForEachSourceAndListBmsProgramsApart() throws Exception {
		write(dir, "prog.xml", PROG);
		write(dir, "in/BMS/MAP.xml", "<program/>");
		write(dir, "in/CBL/PROG.xml", "<program/>");
		// The task reads prog.xml through source-path and the two empty programs under in/,
		// writing its workbooks into the out folder.
		run(dir, batch(REPORTS + "GenerateMetricsMamImpl", "in:xml", null, "source-path", "prog.xml", "target-xlsx", "out"));
		assertEquals(List.of("Application Name|Program Name|Program Type|Cyclomatic Complexity|Lines Of Code", "|MAP|BMS|#3|#0",
				"|PROG|CBL|#3|#2"), readXlsx(dir, "out/app-mod.xlsx"));
		// BMS programs are also listed on their own in a second workbook.
		assertEquals(List.of("Application Name|Program Name", "|MAP"), readXlsx(dir, "out/bms-mod.xlsx"));
	}

	@Test
	void duplicatesListTheMethodsThatShareAScoreHighestFirst() throws Exception {
		StringBuilder rdf = new StringBuilder("<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" "
				+ "xmlns:vertex=\"urn:midadex:vertex#\" xmlns:edge=\"urn:midadex:edge#\">");
		// Each row is a score vertex id followed by the targets it references; the vertex type is
		// the part before the first dot.
		String[][] scores = { { "UNIQUENESSCONSTRAINT.7", "A.INIT", "B.START" }, { "UNIQUENESSCONSTRAINT.90", "C.X", "D.X", "A.INIT" },
				{ "UNIQUENESSCONSTRAINT.5", "E.Y" }, { "CONSTRAINT.3", "A.INIT", "E.Y" } };
		for (String[] score : scores) {
			// UNIQUENESSCONSTRAINT.7, for example, becomes the element vertex:UNIQUENESSCONSTRAINT
			// with rdf:ID UNIQUENESSCONSTRAINT.7.
			rdf.append("<vertex:" + score[0].split("\\.")[0] + " rdf:ID=\"" + score[0] + "\">");
			for (int i = 1; i < score.length; i++) {
				// Each target becomes a VALUE_REFERENCED_BY edge to a TRANSFERTARGET vertex.
				rdf.append("<edge:VALUE_REFERENCED_BY rdf:resource=\"#TRANSFERTARGET." + score[i] + "\"/>");
			}
			rdf.append("</vertex:" + score[0].split("\\.")[0] + ">");
		}
		write(dir, "in/group.rdf", rdf.append("</rdf:RDF>").toString());
		// Three batches in order: the memory environment first, then the RDF load into the group
		// field, then the report that reads it.
		run(dir, batch("com.midadex.common.task.VertexEnvironmentMemory", null, null, "vertex-field", "group")
				+ batch("com.midadex.common.task.VertexDeserializer", "in:rdf", null, "vertex-field", "group")
				+ batch("com.midadex.common.legacy.tools.task.impl.ReportDuplicatesImpl", "in:rdf", null,
						"target-xlsx-1", "out/clones.xlsx", "target-xlsx-2", "out/copies.xlsx"));
		// Clone groups come from the uniqueness scores, 90 before 7, members in name order; the
		// score 5 group, with one method, is left out.
		assertEquals(List.of("Id|Cloned Code", "#1|A.INIT\nC.X\nD.X", "#2|A.INIT\nB.START"), readXlsx(dir, "out/clones.xlsx"));
		// The plain CONSTRAINT score goes to the copies workbook.
		assertEquals(List.of("Id|Copied Code", "#1|A.INIT\nE.Y"), readXlsx(dir, "out/copies.xlsx"));
	}
}
