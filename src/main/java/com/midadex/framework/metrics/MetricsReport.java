package com.midadex.framework.metrics;

import com.midadex.framework.html.HtmlHelper;
import com.midadex.framework.html.HtmlRoot;
import com.midadex.framework.html.HtmlRow;
import com.midadex.framework.html.HtmlTable;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The metrics rows that the tasks of this process collect, one a source file, in the order they
 * were added.
 */
public class MetricsReport {

	private static final MetricsReport INSTANCE = new MetricsReport();

	private final List<MetricsRow> rows = new ArrayList<>();

	public static MetricsReport getInstance() {
		return INSTANCE;
	}

	/** A new row after the others. */
	public MetricsRow addRow() {
		MetricsRow row = new MetricsRow();
		rows.add(row);
		return row;
	}

	public List<MetricsRow> getList() {
		return rows;
	}

	/** Prints the rows as an HTML page with one table, a row a source file. */
	public void generateHtml(PrintWriter out) {
		HtmlRoot root = HtmlHelper.getRoot("Metrics Overview", out);
		HtmlTable table = root.addTable("Name", "Lines Of Code", "Lines Of Code - No Comments", "Lines Of Code - No Copybooks",
				"Instructions", "Assignments", "Conditionals", "Cyclomatic Complexity", "Normalized Complexity");
		for (MetricsRow row : rows) {
			HtmlRow tr = table.addRow();
			for (Object value : new Object[] { row.getName(), row.getLinesOfCode(), row.getLinesOfCodeNoComments(),
					row.getLinesOfCodeNoCopybook(), row.getInstructions(), row.getAssignments(), row.getConditions(),
					row.getCyclomaticComplexity(), row.getNormalizedComplexity() }) {
				tr.addCell().addContent(value);
			}
		}
		root.print();
	}
}
