package com.midadex.framework.enumeration;

/**
 * What a call reaches: a method (DEFAULT) or a constructor.
 */
public enum TargetType {
	DEFAULT, CONSTRUCTOR
}
