/*
 * Runs one depth-first walk over the Java tree that links each variable use to the declaration in
 * force at that point. A map from variable name to a stack of DataTracer entries holds the state.
 * Declarations, enum constants and first sightings of typed identifiers push an entry tagged with
 * the walk depth, and uses are added to the top entry. Entries deeper than the current level are
 * popped as the walk returns. The walk reads the data-type and type-declaration attributes and the
 * enumeration elements set by the other processors, so those must run before build.
 */
package com.midadex.common.analysis;

import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.ssa.DataTracer;

import java.util.Stack;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class JavaSSABuilder extends ASTDocument {

	public JavaSSABuilder(ASTJava ast) {
		super(ast);
	}

	public void build() {
		TreeMap<String,Stack<DataTracer>> dataTraceMap = new TreeMap<>();
		walkAndBuildSSA(getDocumentElement(), dataTraceMap, 0);
	}

	private void walkAndBuildSSA(ASTElement elem, TreeMap<String,Stack<DataTracer>> dataTraceMap, int depth) {
		// Identifiers directly under class, extends or implements are type names, not variables.
		// The identifier, enumeration and executable-identifier branches do not walk the element's
		// children.
		if (elem.testName("identifier") && !elem.hasParent("class", "extends", "implements")) {
			captureIdentifier(elem, dataTraceMap, depth);
		
		} else if (elem.testName("enumeration")) {
			if (elem.hasAncestor("enum")) {
				// Create a new Data Tracer
				String varName = elem.getAttribute("text");
				String varType = elem.getFirstAncestor("enum").getAttribute("text");

				// Each enum constant is typed by the enum element's text, which holds its
				// qualified name.
				DataTracer dataTracer = new DataTracer(depth, varName, varType, elem);
				
				if (!dataTraceMap.containsKey(varName))
					dataTraceMap.put(varName, new Stack<>());

				dataTraceMap.get(varName).push(dataTracer);
			} else {
				CoreLogger.error("Enum Ancestor Expected : " + elem);
			}

		} else if (elem.testName("executable-identifier")) {
			String rawName = elem.getAttribute("text");
			String varName;
			
			if (rawName.startsWith("this.")) {
				varName = StringUtils.substringAfter(rawName, "this.");
			} else
				varName = rawName;
			
			// For example, this.list.add becomes list.add and is split at the first dot into
			// instance list and method add. If list is traced as java.util.List, the target
			// becomes java.util.List.add.
			if (varName.contains(".")) {
				String method = StringUtils.substringAfter(varName, ".");
				String instance = StringUtils.substringBefore(varName, ".");

				if (!instance.contains(".")) {
					if (dataTraceMap.containsKey(instance)) {
						// Get most recent stack element
						Stack<DataTracer> stack = dataTraceMap.get(instance);
						
						if (!stack.isEmpty()) {
							DataTracer dataTracer = stack.peek();
							dataTracer.addElement(elem);
							
							elem.setAttribute("target", dataTracer.getVarType() + "." + method);
						}
					} else {
						// A missing instance is logged only when the rest has no further dot. So
						// a.b.c, split into a and b.c, is not logged.
						if (!method.contains("."))
							CoreLogger.error("Data Trace Entry Expected (2) : " + elem.getNameAndId());
					}
				}
			}
		} else {
			// The candidates are the first lhs identifier under each assignment operator of a
			// statement, plus the parameter identifiers of a transfer-target or constructor
			// element. Only the first candidate is used.
			ASTList lhsList = elem.asList()
				.retain("statement")
				.getChildren( "eq", "minus-equals", "plus-equals", "multiply-equals", "divide-equals")
				.getFirstChild("lhs")
				.getFirstChild("identifier");
			
			lhsList.addAll(elem.asList()
				.retain("transfer-target", "constructor")
				.getChildren("parameter")
				.getChildren("identifier"));

			if (!lhsList.isEmpty()) {
				ASTElement var = lhsList.getFirstElement();
				
				// A marked declaration starts a new entry at this depth, hiding any outer entry
				// with the same name. An unmarked identifier is handled as a use.
				if (var.testAttribute("type-declaration", "true")) {
					String varName = var.getAttribute("text");

					if (var.hasAttribute("data-type")) {
						String varType = var.getAttribute("data-type");
						DataTracer dataTracer = new DataTracer(depth, varName, varType, elem);
						
						if (!dataTraceMap.containsKey(varName))
							dataTraceMap.put(varName, new Stack<>());

						dataTraceMap.get(varName).push(dataTracer);
					} else {
						CoreLogger.error("Data Type Expected : " + var);
					}
				} else {
					captureIdentifier(var, dataTraceMap, depth);
				}
			}

			for (ASTElement child : elem.getChildren()) {
				walkAndBuildSSA(child, dataTraceMap, depth + 1);
			}
		}

		// Pops at most one tracer per name per call: the top one, if its depth is greater than this
		// call's depth, so a declaration stays in force until the element holding it is left.
		for (String name : dataTraceMap.keySet()) {
			Stack<DataTracer> dataTraceStack = dataTraceMap.get(name);
			
			// For example, a declaration pushed while visiting a statement at depth 3 survives
			// that call and the calls for its later siblings, which pop only entries above 3. It
			// is popped when their parent at depth 2 finishes.
			if (!dataTraceStack.isEmpty() && dataTraceStack.peek().getDepth() > depth) {
				dataTraceStack.pop();
			}
		}
	}

	/**
	 * Adds a use to the innermost entry for its name, after removing any this. prefix. An unknown
	 * name with a data-type starts its own stack. A name whose stack is already empty is left
	 * alone. Untyped unknown names other than null, this and ? are logged.
	 */
	private void captureIdentifier(ASTElement elem, TreeMap<String, Stack<DataTracer>> dataTraceMap, int depth) {
		String rawName = elem.getAttribute("text");
		
		String varName;
		
		if (rawName.startsWith("this.")) {
			varName = StringUtils.substringAfter(rawName, "this.");
		} else
			varName = rawName;
		
		if (dataTraceMap.containsKey(varName)) {
			// Get most recent stack element
			Stack<DataTracer> stack = dataTraceMap.get(varName);
			
			if (!stack.isEmpty()) {
				DataTracer dataTracer = stack.peek();
				dataTracer.addElement(elem);
			}
		} else {
			if (elem.hasAttribute("data-type")) {
				Stack<DataTracer> stack = new Stack<>();
				stack.push(new DataTracer(depth, varName, elem.getAttribute("data-type"), elem));
				dataTraceMap.put(varName, stack);
			} else {
				if (!elem.testAttribute("text","null") 
					&& !elem.testAttribute("text","this")
					&& !elem.testAttribute("text","?")) {
					CoreLogger.error("Data Trace Entry Expected (1) : " + elem.getNameAndId());
				}
			}
		}
	}
}
