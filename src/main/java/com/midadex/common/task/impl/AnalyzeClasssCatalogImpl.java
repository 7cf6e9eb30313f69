/*
 * Reads the ClassCatalog from the "source-path" supplemental JSON and writes its method-less class
 * names to the main output as formatted JSON. Because the set is sorted, the array lists the names
 * in the same order on every run.
 */
package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.ast.ClassCatalog;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.gson.GsonHelper;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;

import java.io.PrintWriter;
import java.util.SortedSet;

/*
 * Loads the class catalog and makes list of all methodless classes
 */
public class AnalyzeClasssCatalogImpl implements CoreConstants, IStandaloneTask {

	public TaskStatus execute(ITaskSupport support) throws Exception {
		// The catalog's type is passed in so the JSON source is read back as a ClassCatalog.
		ClassCatalog classCatalog = support.getOrCreateSupplementalJsonSource("source-path", ClassCatalog.class);
		SortedSet<String> set = classCatalog.getClassesWithoutMethods();

		PrintWriter out = support.getPrintWriter();
		out.print(GsonHelper.toJsonFormatted(set));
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
