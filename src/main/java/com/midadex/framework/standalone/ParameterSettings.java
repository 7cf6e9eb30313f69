package com.midadex.framework.standalone;

/**
 * The value of a task parameter, with its description.
 */
public class ParameterSettings {

	private final String value;
	private final String description;

	public ParameterSettings(String value, String description) {
		this.value = value;
		this.description = description;
	}

	public String getValue() {
		return value;
	}
}
