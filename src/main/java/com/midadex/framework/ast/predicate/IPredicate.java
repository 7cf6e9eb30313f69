package com.midadex.framework.ast.predicate;

import com.midadex.framework.ast.ASTElement;

/**
 * A test of an element, given the names that the caller passes along (see ASTList.retain and
 * ASTList.exclude).
 */
public interface IPredicate {

	boolean apply(ASTElement elem, String... names);
}
