package com.midadex.framework.html;

/**
 * An HTML table drawn with borders.
 */
public class HtmlBorderedTable extends HtmlTable {

	protected HtmlBorderedTable() {
		setAttribute("border", "1");
	}
}
