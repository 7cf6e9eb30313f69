package com.midadex.framework.log;

/**
 * The framework's console log.
 */
public class CoreLogger {

	public static void println(String text) {
		System.out.println(text);
	}
}
