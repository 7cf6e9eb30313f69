/*
 * Folds continuation rows of a parsed table into the row they continue. It reads a TableContent
 * array from the "source-path" supplemental JSON source, walks it once, and writes the shorter
 * list as formatted JSON to "target-json-1". A row counts as a continuation when every column
 * except the name and description is empty. Its text is appended to the head row of its run.
 */
package com.midadex.lcommon.legacy.tools.tika.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.gson.GsonHelper;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;

import java.io.PrintWriter;
import java.util.ArrayList;

public class MergeTableContentsImpl implements IStandaloneTask, CoreConstants {

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {
		TableContent[] tbList = support.getOrCreateSupplementalJsonSource("source-path", TableContent[].class);

		// A null source ends the task with a plain status, and no output is written.
		if (tbList == null) {
			return new TaskStatus();
		}

		ArrayList<TableContent> tbModifiedList = new ArrayList<>();
		PrintWriter outJsonWriter = support.getSupplementalPrintWriter("target-json-1");

		// These three locals carry one run across iterations: the head row, whether a run is open,
		// and the text gathered so far.
		TableContent holdTb = null;
		boolean related = false;
		String descPart = "";
		for (int i = 0; i < tbList.length; i++) {
			TableContent tb = tbList[i];
			// The bound check keeps ifNextDescriptionIsRelated from reading past the end, so the
			// last row always falls to one of the else branches.
			if (i < tbList.length - 1 && ifNextDescriptionIsRelated(tbList, i)) {
				if (!related) {
					holdTb = tb;
					related = true;
				}
				// Each row of an open run adds its text here, the head row included, but only the
				// head row is ever added to the output.
				descPart += " " + tb.getNameNDesc();
			} else if (related) {
				// Example: head "A" followed by continuations "B" and "C" builds " A B C", with a
				// leading space, and stores it on the head row when C is reached.
				descPart += " " + tb.getNameNDesc();
				holdTb.setNameNDesc(descPart);
				descPart = "";
				related = false;
				tbModifiedList.add(holdTb);
			} else {
				if (tb != null) {
					tbModifiedList.add(tb);
				}

			}
		}

		outJsonWriter.print(GsonHelper.toJsonFormatted(tbModifiedList.toArray()));

		return new TaskStatus();
	}

	/**
	 * The caller must ensure index + 1 is a valid position.
	 */
	private boolean ifNextDescriptionIsRelated(TableContent[] tbList, int index) {

		TableContent tb = tbList[index + 1];
		if (tb.getLev().isEmpty() && tb.getDec().isEmpty() && tb.getHex().isEmpty() && tb.getLabel().isEmpty()
				&& tb.getB().isEmpty() && tb.getBit().isEmpty() && tb.getMpu().isEmpty()
				&& !tb.getNameNDesc().isEmpty()) {
			return true;
		} else {
			return false;
		}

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
