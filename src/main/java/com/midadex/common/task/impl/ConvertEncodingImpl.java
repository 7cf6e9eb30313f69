/*
 * Reads the whole source stream into one string, re-encoded from the "source-encoding" value to
 * the "target-encoding" value. The result is written to a supplemental file under "target-path"
 * that is named by the short file path.
 */
package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.encoding.EncodingConverter;

import java.io.PrintWriter;

/**
 *
 * Converts the input file from the encoding given by the "source-encoding"
 * parameter to the encoding given by the "target-encoding" parameter.
 *
 */
public class ConvertEncodingImpl implements IStandaloneTask, CoreConstants {

	@Override
	public TaskStatus execute(ITaskSupport _support) throws Exception {

		String sourceEncoding= _support.getParameterValue("source-encoding");
		String targetEncoding= _support.getParameterValue("target-encoding");

		String shortPath= _support.getShortFilePath();


		// The entire file is held in memory as a single string before anything is written, so
		// memory use grows with file size.
		String convertedString= EncodingConverter.convert2String(_support.getSource().getStream(), sourceEncoding, targetEncoding);
		PrintWriter out= _support.getNamedSupplementalPrintWriter("target-path", shortPath);
		// println adds a line separator after the converted text, so the output ends with one more
		// line break than the string itself.
		out.println(convertedString);
		// Flushing through the support object makes the buffered text reach the file before the
		// writer is released.
		_support.flushAndClose(out);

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
