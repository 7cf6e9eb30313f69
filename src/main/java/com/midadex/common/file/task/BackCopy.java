/*
 * Copies the source stream to a target file line by line, reading with a FileWalker and writing
 * through the output adapter's PrintWriter.
 */
package com.midadex.common.file.task;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.utilities.FileWalker;

import java.io.PrintWriter;

/**
 * Implements a plug-in for a trivial copy between file streams.
 * This copy does not remove any lines.
 *
 */
public class BackCopy 
	implements IFrameworkGraphene, CoreConstants
{
	public TaskStatus execute( IAdapterInput source, 
			IAdapterOutput target, IEnvironment parm) throws Exception
	{
		TaskStatus result = new TaskStatus();
		
		String targetFile = source.getParameterValue("target") 
				+ source.getRelativePath();
		PrintWriter out = target.getPrintWriter(targetFile);
		
		FileWalker fw = new FileWalker(source.getStream());
		
		while ( fw.hasNext())
		{
			out.println(fw.next());
		}
		
		// The status is returned as it was constructed.
		return result;
	}

}
