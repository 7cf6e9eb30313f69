/*
 * Standalone task whose execute returns a new TaskStatus at once, without reading the source or
 * writing any output; both scheduling flags are false.
 */
package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;

public class ExportGraphModelImpl implements CoreConstants, IStandaloneTask {

	public TaskStatus execute(ITaskSupport support) throws Exception {
		return new TaskStatus();
	}

	public boolean isRunOnce() {
		return false;
	}

	public boolean isAlwaysExecute() {
		return false;
	}

}
