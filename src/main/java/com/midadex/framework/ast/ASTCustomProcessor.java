package com.midadex.framework.ast;

/**
 * The work that ASTList.process does on each element of a list.
 */
public interface ASTCustomProcessor {

	void process(ASTElement elem);
}
