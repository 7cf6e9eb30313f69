/*
 * Copies every item the FileWalker yields from the source, one per line, to a supplemental
 * "target-path" writer named after the file's short path.
 */
package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.FileWalker;

import java.io.PrintWriter;

public class AddPackegeToNameImpl implements IStandaloneTask, CoreConstants {


	public TaskStatus execute(ITaskSupport support) throws Exception {
		// Slashes become dots, so "app/util/Io.java" names the output "app.util.Io.java".
		String shortPath = support.getShortFilePath().replace("/", ".");
		PrintWriter out = support.getNamedSupplementalPrintWriter("target-path", shortPath);
		
		FileWalker fw = new FileWalker(support.getSource().getStream());
		while (fw.hasNext()) {
			out.print(fw.next());
			// Uses "\n" instead of println, so output has LF line endings on every platform.
			out.print("\n");
		}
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
