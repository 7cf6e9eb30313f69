package com.midadex.lang.poi;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells of a row, in order: text, or whole numbers written as numbers. A null cell is left
 * blank.
 */
public class XlsxContentRow {

	private final List<Object> cells = new ArrayList<>();

	public XlsxContentRow add(String text) {
		cells.add(text);
		return this;
	}

	public XlsxContentRow add(Integer number) {
		cells.add(number);
		return this;
	}

	public List<Object> getCells() {
		return cells;
	}
}
