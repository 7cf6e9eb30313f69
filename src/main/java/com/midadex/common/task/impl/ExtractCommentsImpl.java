/*
 * Reads the original source and a preprocessed text version in step, line by line, and writes each
 * pair passed through CommentUtilities.mask to the mirrored print writer.
 */
package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.FileWalker;
import com.midadex.framework.utilities.comment.CommentUtilities;

import java.io.PrintWriter;

public class ExtractCommentsImpl implements CoreConstants, IStandaloneTask {

	public TaskStatus execute(ITaskSupport support) throws Exception {
		FileWalker fw1 = new FileWalker(support.getSource().getStream());
		FileWalker fw2 = new FileWalker(support.getSupplementalFileInputStream("source-text"));
		PrintWriter outComments = support.getMirroredPrintWriter();
		// Stops at the shorter input, so any extra lines in either one are dropped; 120 original
		// lines against 118 preprocessed lines give 118 output lines.
		while(fw1.hasNext() && fw2.hasNext()) {
			String lineOrig = fw1.next();
			String linePrepprocessed = fw2.next();
			outComments.println(CommentUtilities.mask(lineOrig, linePrepprocessed));
		}
		fw1.close();
		fw2.close();
		support.flushAndClose(outComments);
		return new TaskStatus();
	}

	public boolean isRunOnce() {
		return false;
	}

	public boolean isAlwaysExecute() {
		return false;
	}
}
