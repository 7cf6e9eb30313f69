package com.midadex.lang.poi;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a sheet, in order; the first is usually the header.
 */
public class XlsxContent {

	private final List<XlsxContentRow> rows = new ArrayList<>();

	/** A new, empty row after the others. */
	public XlsxContentRow addRow() {
		XlsxContentRow row = new XlsxContentRow();
		rows.add(row);
		return row;
	}

	public List<XlsxContentRow> getContent() {
		return rows;
	}
}
