package com.midadex.common.analysis;

import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTElement;

public class JavaResolveCast implements ASTCustomProcessor {

	@Override
	public void process(ASTElement elem) {
		// One child followed by an identifier is read as a cast; the type text moves onto that
		// identifier and this element is removed.
		if (elem.getChildren().size() == 1) {
			if (elem.hasNextElement()) {
				// Make sure this is really a cast -- by testing for expression
				ASTElement next = elem.getNext();

				if (next.testName("identifier", "executable-identifier")) {
					next.setAttribute("cast", elem.getFirstChildText());
					elem.detachFromParent();
				}
			}
		}
	}
}
