package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.singleton.GrammarServer;
import com.midadex.framework.standalone.IStandaloneTask;

import java.io.IOException;

/**
 * The Class LoadPropertyGrammarImpl.
 */
public class LoadPropertyGrammarImpl implements IStandaloneTask
{

	/**
	 * Execute.
	 *
	 * @param support the support
	 * @return the task status
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	@Override
	public TaskStatus execute(ITaskSupport support) throws IOException
	{
		// The grammar goes into the process-wide GrammarServer singleton, so later tasks can use
		// it.
		final GrammarServer grammarServer = GrammarServer.getInstance();
		final String name = support.getFileName();
		// Registered under the source file name; the source stream is read here.
		grammarServer.addPropertyListGrammar (name, support.getSource().getStream());
		return new TaskStatus();
	}

	/**
	 * Checks if is run once.
	 *
	 * @return true, if is run once
	 */
	@Override
	public boolean isRunOnce()
	{
		return false;
	}

	/**
	 * Checks if is always execute.
	 *
	 * @return true, if is always execute
	 */

	@Override
	public boolean isAlwaysExecute()
	{
		return false;
	}

}
