package com.midadex.framework.utilities.log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as the framework's log writes them, such as "2026-12-17 11:35:30.123".
 */
public class TimeDateUtilities {

	public static final String LOGFILE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	public static Date parseLogfileDate(String timeStamp) throws ParseException {
		return new SimpleDateFormat(LOGFILE_DATE_FORMAT).parse(timeStamp);
	}
}
