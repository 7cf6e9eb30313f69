/*
 * Copies the source's local parameters into the global parameters; a null support is skipped, and
 * the task still returns a new TaskStatus.
 */
package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;

public class GlobalParametersImpl implements IStandaloneTask {

	public TaskStatus execute(ITaskSupport support) {
		if(support != null) {
			IAdapterInput source = support.getSource();
			source.addLocalToGlobalParameters();
		}
		return new TaskStatus();
		
	}

	public boolean isRunOnce() {
		// The only task here that reports true for isRunOnce.
		return true;
	}

	public boolean isAlwaysExecute() {
		return false;
	}

}
