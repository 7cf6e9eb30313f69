package com.midadex.lang.poi.task;

import com.midadex.lang.poi.ExcelParameters;
import com.midadex.lang.poi.XlsxContentRow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes rows of cells as an XLSX workbook.
 */
public class Csv2XlsxImpl {

	/**
	 * Writes the rows to a workbook at the path, on one sheet named by the parameters: text cells
	 * as strings, numbers as numeric cells, null cells left blank. Folders on the path are made.
	 */
	public void generateXSSFExcel(List<XlsxContentRow> content, String path, ExcelParameters parameters) throws IOException {
		File file = new File(path);
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
			Sheet sheet = workbook.createSheet(parameters.getSheetName());
			for (int r = 0; r < content.size(); r++) {
				Row row = sheet.createRow(r);
				List<Object> cells = content.get(r).getCells();
				for (int c = 0; c < cells.size(); c++) {
					Object value = cells.get(c);
					Cell cell = row.createCell(c);
					if (value instanceof Integer) {
						cell.setCellValue((Integer) value);
					} else if (value != null) {
						cell.setCellValue((String) value);
					}
				}
			}
			workbook.write(out);
		}
	}
}
