/*
 * Scans a log for Processing File Path lines and writes one CSV row per processed file, giving the
 * quoted file name and the milliseconds until the next such line, as measured from the bracketed
 * timestamps.
 */
package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.FileWalker;
import com.midadex.framework.utilities.log.TimeDateUtilities;

import java.io.PrintWriter;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class ExtractTimingFromLogsImpl implements IStandaloneTask, CoreConstants{

	public TaskStatus execute(ITaskSupport support) throws Exception {
		PrintWriter out = support.getPrintWriter();
		
		long timePrev = -1;
		long time= -1;
		String filePrev = null;
		String fileName = null;
		FileWalker fw = new FileWalker(support.getSource().getStream());
		while(fw.hasNext()) {
			String line = fw.next();
			// Each marker closes the interval of the file named by the previous marker, so the
			// last file in the log gets no row.
			if(line.contains("Processing File Path")) {
				filePrev = fileName;
				timePrev = time;
				// The timestamp is the text between the first [ and the following ], parsed by
				// TimeDateUtilities.
				String timeStamp = StringUtils.substringBetween(line,"[","]");
				Date date = TimeDateUtilities.parseLogfileDate(timeStamp);
				time = date.getTime();
				// timePrev is still -1 only at the first marker, so no row is written then.
				// Markers at 10:00:00.000 and 10:00:02.500 give the row "x.cbl",2500.
				if(timePrev != -1) {
					long elapsed = time-timePrev;
					out.print("\"" + filePrev+"\"");
					out.print(",");
					out.println(elapsed);
				}
				
				// The path is the trimmed text after the line's first colon, and the name is its
				// part after the last slash; a path of /src/app/x.cbl gives x.cbl.
				String filePath = StringUtils.substringAfter(line,":").trim();
				fileName = StringUtils.substringAfterLast(filePath,"/");
			}
			
		}
		
		support.flushAndClose(out);
		return new TaskStatus();
	}

	public boolean isRunOnce() {
		return false;
	}

	public boolean isAlwaysExecute() {
		return false;
	}
}
