package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;

/**
 * Task placeholder for the Java graph model; execution performs no work.
 *
 */
public class JavaGraphModel implements IStandaloneTask, CoreConstants
{
  /**
   * Checks if is run once.
   *
   * @return true, if is run once
   */
  @Override
  public boolean isRunOnce()
  {
    // Not limited to a single run.
    return false;
  }
  
  /**
   * Does no work; always returns a default status.
   */
  @Override
  public TaskStatus execute(final ITaskSupport support) throws Exception
  {
    
    return new TaskStatus();
  }

  /**
   * Checks if is always execute.
   *
   * @return true, if is always execute
   */
  @Override
  public boolean isAlwaysExecute()
  {
    // Runs only when the framework decides it is needed, not on every pass.
    return false;
  }

}
