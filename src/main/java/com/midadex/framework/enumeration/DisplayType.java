package com.midadex.framework.enumeration;

/**
 * The form in which a tree is resolved back to text.
 */
public enum DisplayType {
	PROGRAM_TEXT
}
