/*
 * Computes the same per-file line, assignment, conditional and complexity metrics as the plain
 * metrics task and records them, with a program type, in the shared MetricsReport. It reads the
 * parsed tree from the source-path supplemental stream. After the last file it writes two
 * workbooks into the target-xlsx directory: app-mod.xlsx with every row and bms-mod.xlsx with only
 * the BMS programs. Both sheets are built from the rows accumulated across all earlier calls.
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
import com.midadex.framework.utilities.StringUtilities;
import com.midadex.lang.poi.ExcelParameters;
import com.midadex.lang.poi.XlsxContent;
import com.midadex.lang.poi.XlsxContentRow;
import com.midadex.lang.poi.task.Csv2XlsxImpl;

import java.io.IOException;

public class GenerateMetricsMamImpl implements IStandaloneTask, CoreConstants {

	private static final String[] _ASSIGNMENTS_ = new String[] { "move" };
	private static final String[] _CONDITIONALS_ = new String[] { "if", "when",
			"case" };

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {
		MetricsReport mr = MetricsReport.getInstance();
		ASTDocument ast = new ASTDocument(support.getSupplementalFileInputStream("source-path"));
		ASTList initialList = ast.getElementList();
		final MetricsRow row = mr.addRow();
		final String fileName = support.getFileName();
		
		// The program type is the short path's first folder, so BMS/MAP01 gives BMS; this matches
		// the COBOL/ and BMS/ prefixes that CopyMetricsImpl writes.
		String programType=StringUtilities.substringBefore(support.getShortFilePath(), "/");

		initialList.retain("cr", "lf").detachFromParent();

		ContentContainer<Integer> ccLocTotal = new ContentContainer<>(0);
		ContentContainer<Integer> ccLocNoComments = new ContentContainer<>(0);
		ContentContainer<Integer> ccLocNoCopybooks = new ContentContainer<>(0);

		// An eol counts toward the non-comment total when a non-eol element follows it, and toward
		// the non-copybook total when its id also contains the file name.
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
		row.setAppName("");
		row.setProgramName(fileName);
		row.setProgramType(programType);
		row.setLinesOfCode(ccLocTotal.getCount());
		row.setLinesOfCodeNoComments(ccLocNoComments.getCount());
		row.setLinesOfCodeNoCopybook(ccLocNoCopybooks.getCount());
		

		row.setAssignments(initialList.retain(_ASSIGNMENTS_).size());
		row.setConditions(initialList.retain(_CONDITIONALS_).size());
		row.setCyclomaticComplexity(row.getConditions() + 1);

		row.setInstructions(initialList.retainWithAttributes("token-type", "instruction").size());

		
		// Normalized complexity is 1000 times the complexity divided by the total lines,
		// truncated; zero lines leaves it unset.
		if (row.getLinesOfCode() != 0) {
			row.setNormalizedComplexity(1000 * row.getCyclomaticComplexity()
					/ row.getLinesOfCode());
		}

		// Both workbooks are written only once, after the last file, from every row collected up
		// to that point.
		if (support.isLastFile()) {
			generateAppModExcel(support, mr);
			generateBmsExcel(support, mr);
		}

		return new TaskStatus();
	}

	private void generateBmsExcel(ITaskSupport support, MetricsReport mr) throws IOException {
		XlsxContent csvContent = new XlsxContent();
		// The target-xlsx value is used as a directory, and the fixed file name is appended to it.
		String pathXlsx = support.getSupplementalFileCanonicalPath("target-xlsx")+"/bms-mod.xlsx";

		// Header Row

		XlsxContentRow title = csvContent.addRow();

		title.add("Application Name");
		title.add("Program Name");

		for (MetricsRow mRow : mr.getList()) {
			// Only rows whose program type is exactly BMS are listed, each with its application
			// name and program name; this task always sets the application name to an empty
			// string.
			if (mRow.getProgramType().equals("BMS")) {
				XlsxContentRow row1 = csvContent.addRow();
				row1.add(mRow.getAppName());
				row1.add(mRow.getProgramName());
			}

		}

		Csv2XlsxImpl csv2Xlsx = new Csv2XlsxImpl();
		csv2Xlsx.generateXSSFExcel(csvContent.getContent(), pathXlsx,
				new ExcelParameters("bms-mod"));

	}

	private void generateAppModExcel(ITaskSupport support, MetricsReport mr) throws IOException {
		XlsxContent csvContent = new XlsxContent();
		String pathXlsx = support.getSupplementalFileCanonicalPath("target-xlsx")+"/app-mod.xlsx";

		// Header Row

		XlsxContentRow title = csvContent.addRow();

		title.add("Application Name");
		title.add("Program Name");
		title.add("Program Type");
		title.add("Cyclomatic Complexity");
		title.add("Lines Of Code");

		for (MetricsRow mRow : mr.getList()) {
			XlsxContentRow row1 = csvContent.addRow();
			row1.add(mRow.getAppName());
			row1.add(mRow.getProgramName());
			row1.add(mRow.getProgramType());
			row1.add(mRow.getCyclomaticComplexity());
			// The Lines Of Code column holds the non-copybook count, not the total line count.
			row1.add(mRow.getLinesOfCodeNoCopybook());
		}
		
		Csv2XlsxImpl csv2Xlsx = new Csv2XlsxImpl();
		csv2Xlsx.generateXSSFExcel(csvContent.getContent(), pathXlsx,
				new ExcelParameters("app-mod"));

		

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
