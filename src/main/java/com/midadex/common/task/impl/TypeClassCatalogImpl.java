/*
 * Loads the class catalog from the "source-json" input into a local variable and returns a default
 * task status. Nothing else happens between the load and the return.
 */
package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.ast.ClassCatalog;
import com.midadex.framework.config.TreeResolverConfig;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.enumeration.DisplayType;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;

public class TypeClassCatalogImpl implements CoreConstants, IStandaloneTask {

    /**
     * Set up as display configuration for program text.
     */
    final TreeResolverConfig    trc         = new TreeResolverConfig(DisplayType.PROGRAM_TEXT);

    /**
     * Load the class catalog.
     * 
     */
    @Override
    public TaskStatus execute(ITaskSupport support) throws Exception {

        ClassCatalog classCatalog = support.getOrCreateSupplementalJsonSource("source-json",
            ClassCatalog.class);

        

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
