package com.midadex.common.compare;

import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TextDifferenceMap {
	@Expose
	final Map<String, TextDifference> map = new HashMap<>();

	public Set<String> getList() {
		return map.keySet();
	}
	
	public TextDifference get(String text1) {
		return map.get(text1);
	}
	
	public Set<String> keySet() {
		return map.keySet();
	}

	public void addTextDifference(String text1, List<String> insertion, int lineNumber) {
		boolean isAmbigous = false;

		// A repeated text1 with a different insertion is flagged ambiguous, and the new entry
		// replaces the old one, so only the latest insertion and line number are kept; an entry
		// once ambiguous stays so.
		if (map.containsKey(text1)) {
			TextDifference td1 = map.get(text1);
			List<String> text2 = td1.getText2();

			if (td1.isAmbigous() || !compareEqual(text2, insertion)) {
				isAmbigous = true;
			}
		}

		TextDifference td2 = new TextDifference(text1, insertion, lineNumber, isAmbigous);
		map.put(td2.getText1(), td2);
	}

	/**
	 * Lists are equal only with the same size and equal elements in the same order.
	 */
	private boolean compareEqual(List<String> text2, List<String> insertion) {
		if (text2.size() != insertion.size()) {
			return false;
		}
		for (int p = 0; p < text2.size(); p++) {
			if (!text2.get(p).equals(insertion.get(p))) {
				return false;
			}
		}
		return true;
	}
}
