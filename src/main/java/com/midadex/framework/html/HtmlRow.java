package com.midadex.framework.html;

/**
 * A row of an HTML table.
 */
public class HtmlRow extends HtmlElement {

	protected HtmlRow() {
		super("tr");
	}

	public HtmlElement addCell() {
		return add(new HtmlElement("td"));
	}

	HtmlElement addHeaderCell() {
		return add(new HtmlElement("th"));
	}
}
