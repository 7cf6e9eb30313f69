/*
 * Resolves language types in the class catalog and writes the updated catalog back out. The
 * catalog is loaded from "source-path" after the language is set. It is resolved in place under
 * pathSelectionFilter, with progress recorded in the ccs status object. It is then written as
 * formatted JSON to "target-path".
 */
package com.midadex.common.task.impl;

import com.midadex.common.ssa.SSAGraphModelImpl;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.ast.ClassCatalogStatus;
import com.midadex.framework.config.TreeResolverConfig;
import com.midadex.framework.enumeration.DisplayType;
import com.midadex.framework.gson.GsonHelper;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;

import java.io.PrintWriter;

public class ResolveClassCatalogImpl extends SSAGraphModelImpl implements IStandaloneTask {

	/**
	 * Status object handed to type resolution; it is created with the task, so its contents
	 * persist across calls to execute on the same instance.
	 */
	final ClassCatalogStatus ccs = new ClassCatalogStatus();
	final TreeResolverConfig trc = new TreeResolverConfig(DisplayType.PROGRAM_TEXT);


	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {

		// load class catalog into SSAGraphModel class
		setLanguage(support.getParameterValue("parameter-language"));
		// Loading must follow setLanguage, and resolution below works on the catalog loaded here.
		loadClassCatalog(support, "source-path");

		// now use the class catalog to resolve language types
		getClassCatalog().resolveLanguageTypes(pathSelectionFilter, ccs, support );
		
		// write out updated class catalog
		
		PrintWriter out = support.getSupplementalPrintWriter("target-path");
		// The whole catalog is serialized, including the types resolved above.
		out.print(GsonHelper.toJsonFormatted(getClassCatalog()));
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
