/*
 * Reads the whole source as one string and writes it between pre tags, with &, < and > turned into
 * entities so the text shows as written. The writer comes from support and is given back to it
 * through flushAndClose once the closing tag is out.
 */
package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.StreamUtilities;

import java.io.PrintWriter;

/**
 * Writes the source, escaped for HTML, inside an HTML pre element.
 */
public class WrapHtmlPreImpl implements IStandaloneTask {

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {
		// The whole stream is held in memory as one string before anything is written.
		String text = StreamUtilities.InputStream2String(support.getSource().getStream());
		PrintWriter out = support.getPrintWriter();
		out.print("<pre>");
		// & must be replaced first, or the & of each &lt; just written would become &amp;lt;. For
		// example, "a<b&c" becomes "a&lt;b&amp;c".
		out.print(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		out.println("</pre>");
		support.flushAndClose(out);
		return new TaskStatus();
	}

	@Override
	public boolean isRunOnce() {
		return false;
	}

	@Override
	public boolean isAlwaysExecute() {
		return false;
	}
}
