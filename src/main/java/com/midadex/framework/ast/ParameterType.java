package com.midadex.framework.ast;

import com.google.gson.annotations.Expose;

/**
 * A type as a declaration writes it, and its class path once the catalog has resolved it.
 */
public class ParameterType {

	@Expose
	String name;
	/** The class path, or the type itself for a built-in type; null while unresolved. */
	@Expose
	String resolvedName;

	public ParameterType(String name) {
		this.name = name;
	}

	public String getResolvedName() {
		return resolvedName;
	}
}
