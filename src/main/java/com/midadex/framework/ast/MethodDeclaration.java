package com.midadex.framework.ast;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A method of a class in the catalog: its name, return type and parameters, and whether it leaves
 * its object unchanged.
 */
public class MethodDeclaration {

	@Expose
	String name;
	@Expose
	ParameterType returnType;
	@Expose
	List<ParameterDeclaration> parameters;
	@Expose
	boolean imutable;

	/** A method of the return type written as given; parameters may be null when unknown. */
	public MethodDeclaration(String name, String returnType, List<ParameterDeclaration> parameters) {
		this.name = name;
		this.returnType = new ParameterType(returnType);
		this.parameters = parameters;
	}

	public String getName() {
		return name;
	}

	public ParameterType getReturnType() {
		return returnType;
	}

	public void setImutable(boolean imutable) {
		this.imutable = imutable;
	}

	public void addParameter(ParameterDeclaration parameter) {
		parameters.add(parameter);
	}

	public boolean isImutable() {
		return imutable;
	}

	/** The parameters, or null when they are unknown. */
	public List<ParameterDeclaration> getParameters() {
		return parameters;
	}
}
