/*
 * Holds one file's counts as ints that only have setters, exposed to Gson for JSON output. A count
 * that is never set stays 0 and is still written.
 */
package com.midadex.framework.utilities.analysis;

import com.google.gson.annotations.Expose;

/**
 * The code metrics of one file.
 */
public class MetricsItem {

	@Expose
	private int totalLinesOfCode;
	@Expose
	private int activeLinesOfCode;
	@Expose
	private int variables;
	@Expose
	private int methodDefined;
	@Expose
	private int methodCalls;
	@Expose
	private int uniqueMethodCalls;
	@Expose
	private int conditionCount;

	/**
	 * Each setter stores its value as given: no check stops a negative count or active lines above
	 * total lines.
	 */
	public void setTotalLinesOfCode(int totalLinesOfCode) {
		this.totalLinesOfCode = totalLinesOfCode;
	}

	public void setActiveLinesOfCode(int activeLinesOfCode) {
		this.activeLinesOfCode = activeLinesOfCode;
	}

	public void setVariables(int variables) {
		this.variables = variables;
	}

	public void setMethodDefined(int methodDefined) {
		this.methodDefined = methodDefined;
	}

	public void setMethodCalls(int methodCalls) {
		this.methodCalls = methodCalls;
	}

	public void setUniqueMethodCalls(int uniqueMethodCalls) {
		this.uniqueMethodCalls = uniqueMethodCalls;
	}

	public void setConditionCount(int conditionCount) {
		this.conditionCount = conditionCount;
	}
}
