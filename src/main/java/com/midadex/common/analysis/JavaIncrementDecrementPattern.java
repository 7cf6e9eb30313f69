/*
 * Attaches an element to a neighbouring identifier. An identifier right after it becomes its
 * child; otherwise an identifier right before it adopts the element; with neither, nothing
 * changes.
 */
package com.midadex.common.analysis;

import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTElement;

public class JavaIncrementDecrementPattern implements ASTCustomProcessor {

	@Override
	public void process(ASTElement elem) {
		ASTElement next = elem.asList().getNext().retain(new String[] { "identifier" } ).getFirstElement();
		
		if (next != null) {
			elem.adoptFollowingSibling();
		} else {
			ASTElement prev = elem.asList().getFirstPrevious().retain(new String[] { "identifier" } ).getFirstElement();
			
			if (prev != null) {
				prev.adoptFollowingSibling();
			}
		}
	}

}
