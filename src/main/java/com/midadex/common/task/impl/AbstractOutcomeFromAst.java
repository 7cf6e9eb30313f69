/*
 * Parses the comma-separated "parameter-filter" task parameter into a set of trimmed, lower-cased
 * entries for subclasses to filter on.
 */
package com.midadex.common.task.impl;

import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.metrics.ITaskSupport;

import java.util.HashSet;
import java.util.Set;

public class AbstractOutcomeFromAst implements CoreConstants {

	protected Set<String> getFilterList(ITaskSupport support) {
		String conditionFilter = support.getParameterValue("parameter-filter");
		Set<String> conditionFilterSet = new HashSet<String>();
		// A blank parameter yields an empty set; "If, ,WHEN" yields {"if", "when"}, with empty
		// items skipped.
		if (!conditionFilter.trim().isEmpty()) {
			if (conditionFilter.contains(",")) {
				for (String item : conditionFilter.split(",")) {
					String trim = item.trim();
					if (!trim.isEmpty()) {
						conditionFilterSet.add(item.trim().toLowerCase());
					}
				}
			} else {
				conditionFilterSet.add(conditionFilter.trim().toLowerCase());
			}
		}
		return conditionFilterSet;
	}
}
