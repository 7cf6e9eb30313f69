/*
 * Computes per-file code metrics from a source's parsed element tree and adds them as a row to the
 * shared MetricsReport. When the last file is processed, it writes every accumulated row to an
 * xlsx workbook and to the report's HTML. Line counts come from eol elements, statement counts
 * from element names and token-type attributes, and complexity from the number of conditionals.
 */
package com.midadex.common.legacy.tools.reports.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.metrics.MetricsReport;
import com.midadex.framework.metrics.MetricsRow;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.ContentContainer;
import com.midadex.lang.poi.ExcelParameters;
import com.midadex.lang.poi.XlsxContent;
import com.midadex.lang.poi.XlsxContentRow;
import com.midadex.lang.poi.task.Csv2XlsxImpl;

import java.io.PrintWriter;

public class GenerateMetricsImpl implements IStandaloneTask, CoreConstants {

	private static final String[] _ASSIGNMENTS_ = new String[] { "move" };
	private static final String[] _CONDITIONALS_ = new String[] { "if", "when",
			"case" };

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {
		MetricsReport mr = MetricsReport.getInstance();
		PrintWriter outHtml = support.getPrintWriter();
		ASTDocument ast = new ASTDocument(support.getSource().getStream());
		ASTList initialList = ast.getElementList();
		XlsxContent csvContent = new XlsxContent();
		final MetricsRow row = mr.addRow();
		final String fileName = support.getFileName();

		// Detaches the cr and lf elements from the tree before the line pass, so the next-element
		// test in that pass does not see them.
		initialList.retain("cr", "lf").detachFromParent();

		ContentContainer<Integer> ccLocTotal = new ContentContainer<>(0);
		ContentContainer<Integer> ccLocNoComments = new ContentContainer<>(0);
		ContentContainer<Integer> ccLocNoCopybooks = new ContentContainer<>(0);

		// Every eol counts as a line. It also counts as a non-comment line when the element after
		// it exists and is not another eol, and as a non-copybook line when its id attribute
		// contains this file's name as well.
		initialList.retain("eol").process(new ASTCustomProcessor() {

			@Override
			public void process(ASTElement elem) {
				ccLocTotal.increment();
				ASTElement next = elem.getNext();
				if (next != null && !next.testName("eol")) {
					ccLocNoComments.increment();

					if (elem.getAttribute("id").contains(fileName)) {
						ccLocNoCopybooks.increment();
					}

				}
			}
		});

		// Set row info
		row.setLinesOfCode(ccLocTotal.getCount());
		row.setLinesOfCodeNoComments(ccLocNoComments.getCount());
		row.setLinesOfCodeNoCopybook(ccLocNoCopybooks.getCount());

		row.setName(fileName);
		// Assignments are move elements and conditionals are if, when and case elements;
		// cyclomatic complexity is the number of conditionals plus one.
		row.setAssignments(initialList.retain(_ASSIGNMENTS_).size());
		row.setConditions(initialList.retain(_CONDITIONALS_).size());
		row.setCyclomaticComplexity(row.getConditions() + 1);

		row.setInstructions(initialList.retainWithAttributes("token-type", "instruction").size());

		
		// Gives complexity per thousand lines in integer arithmetic: 4 conditionals give a
		// complexity of 5, and over 200 lines that is 1000*5/200 = 25. When there are zero lines
		// the value is left unset.
		if (row.getLinesOfCode() != 0) {
			row.setNormalizedComplexity(1000 * row.getCyclomaticComplexity()
					/ row.getLinesOfCode());
		}

		// Only the last file writes output. It iterates every row the singleton report has
		// collected, so rows from earlier calls appear in the workbook and the HTML.
		if (support.isLastFile()) {

			String pathXlsx = support.getSupplementalFileCanonicalPath("target-xlsx");

			// Header Row

			XlsxContentRow title = csvContent.addRow();

			title.add("Name");
			title.add("Lines Of Code");
			title.add("Lines Of Code - No Comments");
			title.add("Lines Of Code - No Copybooks");
			title.add("Instructions");
			title.add("Assignments");
			title.add("Conditionals");
			title.add("Cyclomatic Complexity");
			title.add("Normalized Complexity");

			for (MetricsRow mRow : mr.getList()) {
				XlsxContentRow row1 = csvContent.addRow();

				row1.add(mRow.getName());
				row1.add(mRow.getLinesOfCode());
				row1.add(mRow.getLinesOfCodeNoComments());
				row1.add(mRow.getLinesOfCodeNoCopybook());
				row1.add(mRow.getInstructions());
				row1.add(mRow.getAssignments());
				row1.add(mRow.getConditions());
				row1.add(mRow.getCyclomaticComplexity());
				row1.add(mRow.getNormalizedComplexity());
			}

			Csv2XlsxImpl csv2Xlsx = new Csv2XlsxImpl();
			csv2Xlsx.generateXSSFExcel(csvContent.getContent(), pathXlsx,
					new ExcelParameters("Metrics Overview"));

			mr.generateHtml(outHtml);
		}

		support.flushAndClose(outHtml);

		return new TaskStatus();
	}

	@Override
	public boolean isRunOnce() {
		return false;
	}

	@Override
	public boolean isAlwaysExecute() {
		return false;
	}

}
