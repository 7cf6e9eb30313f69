package com.midadex.framework.ast;

import com.google.gson.annotations.Expose;

/**
 * A field of a class in the catalog: its type.
 */
public class FieldDeclarationQS2 {

	@Expose
	private String type;

	public String getType() {
		return type;
	}
}
