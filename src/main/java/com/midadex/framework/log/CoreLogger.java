/*
 * Writes each message as one line to standard output, marking its level with a prefix such as
 * "WARNING: " or "ERROR: ". The show methods use the form "title : text". All messages go through
 * println(String).
 */
package com.midadex.framework.log;

import java.util.List;

/**
 * The framework's console log.
 */
public class CoreLogger {

	public static void println(String text) {
		System.out.println(text);
	}

	/**
	 * String.valueOf makes a null value print as "null" instead of failing.
	 */
	public static void println(Object value) {
		println(String.valueOf(value));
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

	/**
	 * Prints only the exception's toString line, with no stack trace.
	 */
	public static void error(Exception e) {
		error(e.toString());
	}

	/**
	 * The message line comes first, then the stack trace, which printStackTrace sends to standard
	 * error.
	 */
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

	public static void showWarning(String title, String text) {
		println("WARNING: " + title + " : " + text);
	}

	public static void showError(String title, String text) {
		println("ERROR: " + title + " : " + text);
	}

	/**
	 * The list is printed in its toString form, for example "[a, b]".
	 */
	public static void showError(String title, List<String> values) {
		showError(title, String.valueOf(values));
	}

	/** Reports a case the code does not handle yet. */
	public static void showFixMe(String title, String text) {
		println("FIXME: " + title + " : " + text);
	}

	public static void captureException(Exception e) {
		println("EXCEPTION: " + e);
		e.printStackTrace();
	}

	public static void debug(String text) {
		println("DEBUG: " + text);
	}

	public static void showDebug(String title, String text) {
		println("DEBUG: " + title + " : " + text);
	}

	public static void showStatus(String label, int value) {
		showStatus(label, String.valueOf(value));
	}

	/** Reports a case the code must handle soon. */
	public static void showFixMeASAP(String title, Object value) {
		println("FIXME ASAP: " + title + " : " + value);
	}
	/** Reports a case that a trace could not resolve. */
	public static void test(String text) {
		println("TEST: " + text);
	}
}
