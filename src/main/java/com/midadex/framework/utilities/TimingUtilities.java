package com.midadex.framework.utilities;

import com.midadex.framework.log.CoreLogger;

/**
 * Logs the time that the steps of a task take: each print shows the milliseconds since the last
 * print when the timer restarts on printing, else since the timer was made.
 */
public class TimingUtilities {

	private final boolean restartOnPrint;
	private long start = System.currentTimeMillis();

	public TimingUtilities(boolean restartOnPrint) {
		this.restartOnPrint = restartOnPrint;
	}

	public void printElapsedTime(String label) {
		long now = System.currentTimeMillis();
		CoreLogger.println(label + " : " + (now - start) + " ms");
		if (restartOnPrint) {
			start = now;
		}
	}
}
