package com.midadex.framework.html;

import java.io.PrintWriter;

/**
 * An HTML page with a title, printed to its writer.
 */
public class HtmlRoot extends HtmlElement {

	private final String title;
	private final PrintWriter out;

	protected HtmlRoot(String title, PrintWriter out) {
		super("body");
		this.title = title;
		this.out = out;
	}

	/** A bordered table whose first row holds the headers given. */
	public HtmlBorderedTable addTable(String... headers) {
		HtmlBorderedTable table = add(new HtmlBorderedTable());
		if (headers.length > 0) {
			HtmlRow row = table.addRow();
			for (String header : headers) {
				row.addHeaderCell().addContent(header);
			}
		}
		return table;
	}

	public HtmlElement addParagraph() {
		return add(new HtmlElement("p"));
	}

	public void print() {
		StringBuilder sb = new StringBuilder("<html>\n<head><title>").append(title).append("</title></head>\n");
		write(sb);
		out.print(sb.append("</html>\n"));
	}
}
