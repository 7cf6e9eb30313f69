package com.midadex.framework.ast;

import com.google.gson.annotations.Expose;

/**
 * A parameter of a method declaration: its name and type.
 */
public class ParameterDeclaration {

	@Expose
	String name;
	@Expose
	ParameterType type;

	public ParameterDeclaration(String name, String type) {
		this.name = name;
		this.type = new ParameterType(type);
	}
}
