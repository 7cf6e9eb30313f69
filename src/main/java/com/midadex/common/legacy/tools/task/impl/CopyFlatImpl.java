/*
 * Copies a source file's full text to the target under its file name plus extension. When the
 * filter parameter is empty every file is copied; otherwise only names the filter matches as a
 * regex are copied.
 */
package com.midadex.common.legacy.tools.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.StreamUtilities;

import java.io.IOException;
import java.io.PrintWriter;

public class CopyFlatImpl implements IStandaloneTask,CoreConstants
{
	public CopyFlatImpl()
	{
	}

	public TaskStatus execute(ITaskSupport support) throws IOException
	{
		TaskStatus result = new TaskStatus();
		String fileName = support.getSource().getFileName();
		String filter = support.getParameterValue("filter");
		// An empty filter disables filtering.
		if( filter.isEmpty())
			copy(support.getSource(),support.getTarget(),fileName);
		else
		{
			// String.matches needs the whole file name to match, so the filter .*A.* accepts ABC
			// but the filter A does not.
			if( fileName.matches(filter) )
				copy(support.getSource(),support.getTarget(),fileName);
		}
		return result;
	}

	private void copy(IAdapterInput source, IAdapterOutput target, String fileName) throws IOException
	{
		// The output name joins file name and extension with a dot. println adds a line separator
		// after the copied text.
		PrintWriter out = target.getPrintWriter(fileName+"."+source.getExtension());

		out.println(StreamUtilities.InputStream2String(source.getStream()));
		out.flush();
		out.close();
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
