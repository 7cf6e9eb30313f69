package com.midadex.framework.ast;

/**
 * Ids taken from the elements themselves: the token id an element carries, else its locator.
 */
public class ElementBasedIdGenerator {

	public String getId(ASTElement elem) {
		return elem.hasAttribute("id") ? elem.getAttribute("id") : elem.getElementLocator();
	}
}
