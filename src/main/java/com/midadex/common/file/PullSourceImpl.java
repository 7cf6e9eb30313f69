/*
 * Hands the source stream to the target as it is, without reading or copying it, so whatever reads
 * the target next consumes the same stream. It returns a fresh TaskStatus.
 */
package com.midadex.common.file;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;

/**
 * Pulls the source from the input adapter into the target.
 */
public class PullSourceImpl implements IStandaloneTask {

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {
		support.getTarget().setStream(support.getSource().getStream());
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
