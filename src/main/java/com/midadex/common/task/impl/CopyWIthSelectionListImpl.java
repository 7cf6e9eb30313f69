/*
 * Loads a name-value list from the "source-json" supplemental source on the first call and keeps
 * it for later calls. Each file is passed to the target only when its bare file name is one of the
 * list's keys.
 */
package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.container.NameValueListPairData;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.ContentContainer;

import java.util.Set;

/**
 * Copies only the files whose names are keys of the selection list
 * loaded from the supplemental JSON source.
 *
 */
public class CopyWIthSelectionListImpl implements IStandaloneTask, CoreConstants {

	/**
	 * Holds the loaded list across execute calls. It is null until a load succeeds.
	 */
	private final ContentContainer<NameValueListPairData> selectedUIs= new ContentContainer<>(null);

	@Override
	public TaskStatus execute(final ITaskSupport _support) throws Exception {

		TaskStatus result= new TaskStatus();

		String fileName= _support.getFileName();

		if (selectedUIs.getValue() == null) {
			selectedUIs.setValue(_support.getOrCreateSupplementalJsonSource("source-json", NameValueListPairData.class));
		}

		// If loading returns null, nothing is copied and the load is tried again on the next call.
		if (selectedUIs.getValue() != null) {

			Set<String> fileSet= selectedUIs.getValue().getKeys();

			// The lookup uses the plain file name, so the keys must match it exactly as the set
			// compares them.
			if (fileSet.contains(fileName)) {
				_support.getTarget().setStream(_support.getSource().getStream());
			}
		}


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
