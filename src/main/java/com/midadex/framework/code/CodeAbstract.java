package com.midadex.framework.code;

import com.google.gson.annotations.Expose;

/**
 * The abstract of a piece of code, such as a label or a method: its structural scores, by which
 * clones and copies are found, its size and complexity measures, and the trace ids where it
 * starts and stops.
 */
public class CodeAbstract {

	@Expose
	private final Long scoreLabelAsClone;
	@Expose
	private final Long scoreLabelAsCopy;
	@Expose
	private final long numberOfDistinctOperators;
	@Expose
	private final long numberOfDistinctOperands;
	@Expose
	private final long numberOfOperatorInstances;
	@Expose
	private final long numberOfOperandInstances;
	@Expose
	private final long cyclomaticComplexity;
	@Expose
	private final long numberOfStatements;
	@Expose
	private final String startTrace;
	@Expose
	private final String stopTrace;

	public CodeAbstract(Long scoreLabelAsClone, Long scoreLabelAsCopy, long numberOfDistinctOperators,
			long numberOfDistinctOperands, long numberOfOperatorInstances, long numberOfOperandInstances,
			long cyclomaticComplexity, long numberOfStatements, String startTrace, String stopTrace) {
		this.scoreLabelAsClone = scoreLabelAsClone;
		this.scoreLabelAsCopy = scoreLabelAsCopy;
		this.numberOfDistinctOperators = numberOfDistinctOperators;
		this.numberOfDistinctOperands = numberOfDistinctOperands;
		this.numberOfOperatorInstances = numberOfOperatorInstances;
		this.numberOfOperandInstances = numberOfOperandInstances;
		this.cyclomaticComplexity = cyclomaticComplexity;
		this.numberOfStatements = numberOfStatements;
		this.startTrace = startTrace;
		this.stopTrace = stopTrace;
	}

	public Long getScoreLabelAsClone() {
		return scoreLabelAsClone;
	}

	public Long getScoreLabelAsCopy() {
		return scoreLabelAsCopy;
	}

	public String getStartTrace() {
		return startTrace;
	}

	public String getStopTrace() {
		return stopTrace;
	}
}
