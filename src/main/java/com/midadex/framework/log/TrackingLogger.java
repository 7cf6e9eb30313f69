package com.midadex.framework.log;

/**
 * The logger that an environment hands to its tasks.
 */
public class TrackingLogger {
}
