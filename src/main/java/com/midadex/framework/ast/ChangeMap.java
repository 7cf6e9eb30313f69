package com.midadex.framework.ast;

import java.util.TreeMap;

/**
 * Replacement texts by the text they replace.
 */
public class ChangeMap extends TreeMap<String, String> {

	private static final long serialVersionUID = 1L;
}
