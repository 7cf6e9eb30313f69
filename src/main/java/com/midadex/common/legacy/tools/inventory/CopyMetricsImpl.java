/*
 * Copies each source file's full text into the target-path output under a COBOL/ or BMS/ subfolder
 * chosen from its extension. The filter parameter can limit this to files whose names contain it.
 */
package com.midadex.common.legacy.tools.inventory;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.StreamUtilities;

import java.io.IOException;
import java.io.PrintWriter;

public class CopyMetricsImpl implements IStandaloneTask, CoreConstants {

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {
		TaskStatus result = new TaskStatus();

		String filter = support.getParameterValue("filter");
		String fileName = support.getFileName();
		String fileType = support.getFileExtension();
		String type = "";
		// Extensions that contain neither cobol nor bms get no prefix and land directly under the
		// target path.
		if (fileType.contains("cobol")) {
			type = "COBOL/";
		} else if (fileType.contains("bms")) {
			type = "BMS/";
		}

		// An empty filter copies every file; otherwise a name passes when it contains the filter,
		// for example PAYROLL.cbl with the filter PAY.
		if (filter.isEmpty()) {
			copy(support.getSource(), fileName, type, support);
		} else if (fileName.equals(filter) || fileName.contains(filter)) {
			copy(support.getSource(), fileName, type, support);
		}

		return result;
	}

	private void copy(IAdapterInput source, String fileName, String type,
			ITaskSupport support) throws IOException {
		PrintWriter out = support.getNamedSupplementalPrintWriter("target-path",
				type + fileName);
		// The whole stream is read into one string and written with a trailing line break.
		out.println(StreamUtilities.InputStream2String(source.getStream()));
		support.flushAndClose(out);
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
