/*
 * A table element that gets its rows through addRow.
 */
package com.midadex.framework.html;

/**
 * An HTML table.
 */
public class HtmlTable extends HtmlElement {

	protected HtmlTable() {
		super("table");
	}

	/**
	 * The covariant return keeps chained calls typed as a table.
	 */
	@Override
	public HtmlTable setAttribute(String name, Object value) {
		super.setAttribute(name, value);
		return this;
	}

	public HtmlRow addRow() {
		return add(new HtmlRow());
	}
}
