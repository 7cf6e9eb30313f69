/*
 * Prints, one per line in sorted order and without repeats, the names of assigned variables, taken
 * as the last identifier under each lhs. With no filter terms from getFilterList, every such name
 * is printed. Otherwise a name is printed only when some enclosing if, when, do-while or while has
 * a condition identifier whose lower-cased text contains a filter term.
 */
package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;

import java.io.PrintWriter;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class GenerateOutcomeFromAstImpl extends AbstractOutcomeFromAst implements IStandaloneTask {

	public TaskStatus execute(ITaskSupport support) throws Exception {
		final Set<String> conditionFilterSet = getFilterList(support);
		
		ASTDocument ast = new ASTDocument(support.getSource().getStream());
		ASTList initialList = ast.getElementList();
		PrintWriter out = support.getPrintWriter();
		final SortedSet<String> sortedSet = new TreeSet<>();

		if(conditionFilterSet.isEmpty()) {
			// Each lhs contributes its last identifier child; a qualified target therefore yields
			// only its final name.
			List<String> set = initialList.retain("lhs").getLastChild("identifier").getAttribute("text");
			List<String> definedLabels = initialList.retain("label").getAttribute("text");
			List<String> definedCalls = initialList.retain("executable-identifier").getAttribute("text");
			definedCalls.removeAll(definedLabels);
			
			sortedSet.addAll(set);
		} else {
			ASTList variables = initialList.retain(new String[] {"lhs"}).getLastChild("identifier");
			variables.process(new ASTCustomProcessor() {

				public void process(final ASTElement elemOutcome) {
					// All enclosing conditions count, not just the nearest; an assignment to x
					// inside a loop whose condition tests status-flag is listed under the term
					// status.
					elemOutcome
					.getAncestors(new String[] {"if",   "when",  "do-while",   "while"})
					.getFirstChild("condition")
					.getDescendants("identifier")
					.process(new ASTCustomProcessor() {
						public void process(ASTElement elem) {
							// Only the identifier is lower-cased and the terms are compared as
							// returned, so a term with capital letters never matches.
							String name = elem.getAttribute("text").toLowerCase();
							for(String test : conditionFilterSet) {
								if(name.contains(test)) {
									// Several matching terms or conditions add the same name
									// again, and the sorted set keeps one copy.
									sortedSet.add(elemOutcome.getAttribute("text"));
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
