/*
 * Runs one graph-reduction pass. It reads the language parameter and loads or creates the "global"
 * supplemental graph from the "source-path" location. It then applies the inherited path-reduction
 * patterns to that graph in place and saves it in both RDF and GraphML form. The task reports
 * itself as not run-once.
 */
package com.midadex.common.task.impl;

import com.midadex.common.patterns.PropagationPatterns;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.vertex.Graph;

public class CollapseConstantsImpl extends PropagationPatterns implements CoreConstants, IStandaloneTask {

		
	@Override
	public TaskStatus execute(final ITaskSupport _support) throws Exception {
		
		setLanguage(_support.getParameterValue("parameter-language"));
		
		Graph graphGlobal= _support.getOrCreateSupplementalGraph("source-path", "global");
		applyPathReductionPatterns(graphGlobal);
		
		saveResults(_support, graphGlobal, "target-rdf", "target-graphml");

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
