/*
 * Prints sorted, distinct id attributes, one per line. With no filter terms it prints the ids of
 * every SQL insert, select, update, delete and fetch element. Otherwise it prints the id of each
 * assigned variable, taken as the last identifier under an lhs, that has an enclosing if or when
 * whose condition holds an identifier containing a filter term.
 */
package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;

import java.io.PrintWriter;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class GenerateOutcomeIdFromAstImpl extends AbstractOutcomeFromAst implements CoreConstants, IStandaloneTask {

	public TaskStatus execute(ITaskSupport support) throws Exception {
		final Set<String> conditionFilterSet = getFilterList(support);
		ASTDocument ast = new ASTDocument(support.getSource().getStream());
		ASTList initialList = ast.getElementList();
		PrintWriter out = support.getPrintWriter();
		final SortedSet<String> sortedSet = new TreeSet<>();

		
		if(conditionFilterSet.isEmpty()) {
			List<String> set = initialList.retain(new String[] {"sql-insert", "sql-select", "sql-update", "sql-delete", "sql-fetch"}).getAttribute("id");
			sortedSet.addAll(set);
		} else {
			initialList.retain(new String[] {"lhs"}).getLastChild("identifier").process(new ASTCustomProcessor() {

				public void process(final ASTElement elemOutcome) {
					// Unlike the name listing, loop conditions are not searched; only if and when
					// ancestors count.
					elemOutcome
					.getAncestors(new String[] {"if",   "when"})
					.getFirstChild("condition")
					.getDescendants("identifier")
					.process(new ASTCustomProcessor() {
						public void process(ASTElement elem) {
							String name = elem.getAttribute("text").toLowerCase();
							for(String test : conditionFilterSet) {
								if(name.contains(test)) {
									// The id of the assigned identifier itself is collected, not
									// that of the matching condition.
									sortedSet.add(elemOutcome.getAttribute("id"));
								}
							}
						}
					});
				}

			});
		}
		for(String name: sortedSet) {
			out.println(name);
		}
		support.flushAndClose(out);
		return new TaskStatus();
	}

	public boolean isRunOnce() {
		return false;
	}

	public boolean isAlwaysExecute() {
		return false;
	}
}
