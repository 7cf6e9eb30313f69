package com.midadex.framework.ast;

import com.google.gson.annotations.Expose;

/**
 * A field of a class in the catalog: its type and the value it is given where it is declared.
 */
public class FieldDeclaration {

	@Expose
	private String type;
	@Expose
	private String value;

	public String getType() {
		return type;
	}

	/** The value the field is given where it is declared, as written; null when none. */
	public String getValue() {
		return value;
	}
}
