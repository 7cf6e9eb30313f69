/*
 * Records a line of a first text, its counterpart lines in a second text, a line number and an
 * ambiguity flag. When there is exactly one counterpart, the constructor also keeps the two tails
 * that start at the first differing character.
 */
package com.midadex.common.compare;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class TextDifference {

	@Expose
	private final String text1;
	@Expose
	private final List<String> text2 = new ArrayList<>();
	@Expose
	private String change1 = null;
	@Expose
	private String change2 = null;
	@Expose
	private final Integer lineNumber;
	@Expose
	boolean isAmbigous;

	public TextDifference(String text1, List<String> text2, int lineNumber, boolean isAmbigous) {
		this.text1 = text1;
		this.text2.addAll(text2);
		this.lineNumber = lineNumber;
		this.isAmbigous = isAmbigous;
		
		// Tails are computed only for a single counterpart; with zero or several, change1 and
		// change2 stay null. For "abcX" and "abcY" the loop stops at p = 3, giving "X" and "Y".
		if (text2.size() == 1) {
			for (int p = 0; p < Math.min(text1.length(), text2.get(0).length()); p++) {
				if (text1.charAt(p) != text2.get(0).charAt(p)) {
					change1 = text1.substring(p);
					change2 = text2.get(0).substring(p);
					break;
				}
			}
			// No mismatch within the shorter length, as for "abc" and "abcd" or for two equal
			// strings, leaves both null, so the whole texts are kept instead.
			if (change1 == null || change2 == null) {
				change1 = text1;
				change2 = text2.get(0);
			}
		}
	}

	public boolean isAmbigous() {
		return isAmbigous;
	}
	
	public String getText1() {
		return text1;
	}

	public List<String> getText2() {
		return text2;
	}

	public Integer getLineNumber() {
		return lineNumber;
	}

	public String getChange1() {
		return change1;
	}

	public String getChange2() {
		return change2;
	}

}
