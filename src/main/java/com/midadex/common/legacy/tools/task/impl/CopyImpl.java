/*
 * Copies the source line by line to the task's main print writer, then flushes and closes the
 * output before closing the line walker.
 */
package com.midadex.common.legacy.tools.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.FileWalker;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

public class CopyImpl implements IStandaloneTask
{

	public CopyImpl()
	{
	}

	public TaskStatus execute(ITaskSupport support) throws UnsupportedEncodingException, IOException
	{
		TaskStatus result = new TaskStatus();
		FileWalker fw = new FileWalker(support.getSource().getStream());
		PrintWriter out = support.getPrintWriter();
		while( fw.hasNext())
		{
			// println ends every written line with the platform line separator, the last line
			// included.
			out.println(fw.next());
		}
		support.flushAndClose(out);
		fw.close();
		return result;
	}

	@Override
	public boolean isRunOnce() 
	{
		return false;
	}

	@Override
	public boolean isAlwaysExecute()
	{
		return false;
	}
}
