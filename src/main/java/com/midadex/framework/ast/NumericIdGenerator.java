package com.midadex.framework.ast;

import java.util.HashMap;
import java.util.Map;

/**
 * Numbers elements in the order they are first asked for, from 1; an element keeps its number.
 */
public class NumericIdGenerator {

	private final Map<ASTElement, Integer> ids = new HashMap<>();

	public int getId(ASTElement elem) {
		return ids.computeIfAbsent(elem, key -> ids.size() + 1);
	}
}
