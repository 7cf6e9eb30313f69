package com.midadex.framework.enumeration;

/**
 * The directions in which two versions of a file are compared.
 */
public enum TestDirecttion {
	OLD_TO_NEW, NEW_TO_OLD, BOTH
}
