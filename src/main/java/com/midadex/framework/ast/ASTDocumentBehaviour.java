package com.midadex.framework.ast;

/**
 * How ASTDocument.generateNewIds gives ids: GENERATE_NEW_ID gives a new id to each element that has
 * none.
 */
public enum ASTDocumentBehaviour {
	GENERATE_NEW_ID
}
