/*
 * Holds shared element-name constants for the Java analysis classes. JavaASTBuilder uses
 * _ASSIGNMENT_OPERATORS to find assignment operators.
 */
package com.midadex.common.analysis;

import com.midadex.framework.constants.CoreConstants;

public interface JavaConstants extends CoreConstants {
	String TH = "th";
	String PREV_TR = "prev-tr";
	String PREV_TD = "prev-td";
	String TBODY = "tbody";
	String ARGUMENTS = "arguments";
	String FUNCTIONS = "functions";
	String FILTER_METHODS = "filter-methods";
	/**
	 * Includes eq-assign alongside the raw operator names, so assignments that were already
	 * rewritten also match.
	 */
	String[] _ASSIGNMENT_OPERATORS = new String[] { "eq",
                                                     "eq-assign", "or-equals", "xor-equals", "shift-left-equals", "shift-right-equals",
                                                    "and-equals", "modula-equals", "minus-equals", "plus-equals",
                                                    "multiply-equals", "divide-equals" };


}
