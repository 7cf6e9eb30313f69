/*
 * The starting point for reports: a page bound to the writer it will print to.
 */
package com.midadex.framework.html;

import java.io.PrintWriter;

/**
 * Starts HTML reports.
 */
public class HtmlHelper {

	public static HtmlRoot getRoot(String title, PrintWriter out) {
		return new HtmlRoot(title, out);
	}
}
