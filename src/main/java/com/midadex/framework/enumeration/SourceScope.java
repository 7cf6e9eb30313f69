package com.midadex.framework.enumeration;

/**
 * Whether code lies in the sources analysed (INTERNAL) or outside them, in libraries (EXTERNAL).
 */
public enum SourceScope {
	INTERNAL, EXTERNAL
}
