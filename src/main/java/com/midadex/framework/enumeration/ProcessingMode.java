package com.midadex.framework.enumeration;

/**
 * How a pass reports what it cannot do: DEFAULT reports each case, SILENT none.
 */
public enum ProcessingMode {
	DEFAULT, SILENT
}
