package com.midadex.framework.log;

/**
 * The framework's console log.
 */
public class CoreLogger {

	public static void println(String text) {
		System.out.println(text);
	}

	public static void info(String text) {
		println(text);
	}

	public static void showStatus(String label, String value) {
		println(label + " : " + value);
	}
}
