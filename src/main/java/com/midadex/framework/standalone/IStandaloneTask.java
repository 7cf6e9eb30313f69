package com.midadex.framework.standalone;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.metrics.ITaskSupport;

/**
 * A task that reaches its source, target and parameters through one ITaskSupport.
 */
public interface IStandaloneTask {

	TaskStatus execute(ITaskSupport support) throws Exception;

	/** True when the task runs once for its batch instead of once for each source. */
	boolean isRunOnce();

	boolean isAlwaysExecute();
}
