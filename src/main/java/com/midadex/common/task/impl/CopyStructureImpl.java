/*
 * Writes each item that FileWalker yields from the source into a supplemental file under
 * "target-path", named by the short file path. Each item is followed by "\n".
 */
package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.FileWalker;

import java.io.PrintWriter;

public class CopyStructureImpl implements IStandaloneTask, CoreConstants {

	@Override
	public TaskStatus execute(final ITaskSupport _support) throws Exception {

		TaskStatus result= new TaskStatus();

		String filePath= _support.getShortFilePath();
		PrintWriter out= _support.getNamedSupplementalPrintWriter("target-path", filePath); 

		FileWalker fw= new FileWalker(_support.getSource().getStream());

		while (fw.hasNext()) {
			out.print(fw.next());
			// A literal "\n" is used instead of println, so the line endings are the same on every
			// platform.
			out.print("\n");
		}		

		// The writer is flushed and closed only after the walker is exhausted.
		_support.flushAndClose(out);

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
