package com.midadex.framework.constants;

/**
 * Constants shared by the framework and its tasks.
 */
public interface CoreConstants {

	/** The parameter that gives the root directory of a run. */
	String ROOT = "root";
}
