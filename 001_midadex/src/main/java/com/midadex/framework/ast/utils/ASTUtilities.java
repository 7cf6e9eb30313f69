package com.midadex.framework.ast.utils;

import com.midadex.framework.ast.ASTElement;

/**
 * Helpers over AST elements.
 */
public class ASTUtilities {

	/** Gives the element and all below it the source's value of the attribute, when the source has it. */
	public static void copyAttributeRecursive(ASTElement target, ASTElement source, String name) {
		if (source.hasAttribute(name)) {
			target.getDescendantsOrSelf().setAttribute(name, source.getAttribute(name));
		}
	}
}
