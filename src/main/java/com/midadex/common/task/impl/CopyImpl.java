/*
 * Passes the source stream through to the target when the "filter" parameter is empty or when the
 * source file name contains it. Other files get no target stream.
 */
package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;

public class CopyImpl implements IStandaloneTask, CoreConstants {

	@Override
	public TaskStatus execute(final ITaskSupport _support) throws Exception {

		TaskStatus result= new TaskStatus();

		String    filter=   _support.getParameterValue("filter");
		String    fileName= _support.getSource().getFileName();

		if (filter.isEmpty()) {
			_support.getTarget().setStream(_support.getSource().getStream());
		}
		else if (fileName.equals(filter) || fileName.contains(filter)) {
			_support.getTarget().setStream(_support.getSource().getStream());
		}

		return result;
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
