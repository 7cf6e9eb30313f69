package com.midadex.framework.enumeration;

/**
 * How JsonUtils turns XML into a tree of maps.
 */
public enum JsonParserMode {
	/** Attributes and child elements become entries; a name seen twice becomes a list. */
	DEFAULT
}
