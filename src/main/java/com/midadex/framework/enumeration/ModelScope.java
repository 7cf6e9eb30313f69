package com.midadex.framework.enumeration;

/**
 * The scope in which a name's definition is searched: the whole class, a method, or a catch block.
 */
public enum ModelScope {
	GLOBAL, METHOD, CATCH
}
