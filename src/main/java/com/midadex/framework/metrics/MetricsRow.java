/*
 * Holds one source file's metrics in a plain mutable bean. The HTML metrics report reads it in a
 * fixed column order. The setters check nothing, so each value is stored exactly as given.
 */
package com.midadex.framework.metrics;

/**
 * The metrics of one source file: its names, line counts and the counts of its statements.
 */
public class MetricsRow {

	/**
	 * Text fields start empty and counts start at zero, so a row that was never filled in prints
	 * blank names and zeros instead of "null".
	 */
	private String name = "";
	/**
	 * The report's table shows none of appName, programName or programType.
	 */
	private String appName = "";
	private String programName = "";
	private String programType = "";
	/**
	 * No range is enforced on any count, so a negative value is kept as given.
	 */
	private int linesOfCode;
	private int linesOfCodeNoComments;
	/**
	 * The report puts this count under the "Lines Of Code - No Copybooks" header.
	 */
	private int linesOfCodeNoCopybook;
	private int instructions;
	private int assignments;
	/**
	 * The report shows this count under the "Conditionals" header.
	 */
	private int conditions;
	private int cyclomaticComplexity;
	/**
	 * Stored as an int, so the report shows it without decimals.
	 */
	private int normalizedComplexity;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getProgramType() {
		return programType;
	}

	public void setProgramType(String programType) {
		this.programType = programType;
	}

	public int getLinesOfCode() {
		return linesOfCode;
	}

	public void setLinesOfCode(int linesOfCode) {
		this.linesOfCode = linesOfCode;
	}

	public int getLinesOfCodeNoComments() {
		return linesOfCodeNoComments;
	}

	public void setLinesOfCodeNoComments(int linesOfCodeNoComments) {
		this.linesOfCodeNoComments = linesOfCodeNoComments;
	}

	public int getLinesOfCodeNoCopybook() {
		return linesOfCodeNoCopybook;
	}

	public void setLinesOfCodeNoCopybook(int linesOfCodeNoCopybook) {
		this.linesOfCodeNoCopybook = linesOfCodeNoCopybook;
	}

	public int getInstructions() {
		return instructions;
	}

	public void setInstructions(int instructions) {
		this.instructions = instructions;
	}

	public int getAssignments() {
		return assignments;
	}

	public void setAssignments(int assignments) {
		this.assignments = assignments;
	}

	public int getConditions() {
		return conditions;
	}

	public void setConditions(int conditions) {
		this.conditions = conditions;
	}

	public int getCyclomaticComplexity() {
		return cyclomaticComplexity;
	}

	public void setCyclomaticComplexity(int cyclomaticComplexity) {
		this.cyclomaticComplexity = cyclomaticComplexity;
	}

	public int getNormalizedComplexity() {
		return normalizedComplexity;
	}

	public void setNormalizedComplexity(int normalizedComplexity) {
		this.normalizedComplexity = normalizedComplexity;
	}
}
