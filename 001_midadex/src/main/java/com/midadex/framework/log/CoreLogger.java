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

	public static void warning(String text) {
		println("WARNING: " + text);
	}

	public static void error(String text) {
		println("ERROR: " + text);
	}

	public static void error(Exception e) {
		error(e.toString());
	}

	public static void error(String text, Exception e) {
		error(text);
		e.printStackTrace();
	}

	public static void fatal(String text) {
		println("FATAL: " + text);
	}

	public static void showStatus(String label, String value) {
		println(label + " : " + value);
	}
}
