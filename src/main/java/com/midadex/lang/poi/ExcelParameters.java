package com.midadex.lang.poi;

/**
 * How a workbook is written: the name of its one sheet.
 */
public class ExcelParameters {

	private final String sheetName;

	public ExcelParameters(String sheetName) {
		this.sheetName = sheetName;
	}

	public String getSheetName() {
		return sheetName;
	}
}
