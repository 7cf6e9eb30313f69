/*
 * Parses the source into an AST and computes code metrics for the whole document, stored under
 * "overall", and for each label, section and method declaration, keyed by its upper-cased text.
 * execute turns each entry into a TRANSFERTARGET vertex named after the file and entry, with a
 * start::stop trace range and mirrored HAS_VALUE_OF edges to vertices named by its two structural
 * scores. It then writes the metric map as JSON, the serialized AST to the main output and the
 * graph as RDF. When the task support has no graph group, only a warning is issued and no output
 * is written.
 */
package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.code.CodeAbstract;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.gson.GsonHelper;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.TimingUtilities;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AbstractLogicImpl implements IStandaloneTask, CoreConstants {
	private static final String OVERALL = "overall";
	private static final String TERM = "term";

	TimingUtilities _tu = new TimingUtilities(false);

	public TaskStatus execute(ITaskSupport support) throws IOException {
		TaskStatus result = new TaskStatus();
		ASTDocument ast = new ASTDocument(support.getSource().getStream());

		Graph graph = support.getGraphGroup();
		if (graph != null) {
			_tu.printElapsedTime("abstractAST");

			// Entry names are upper-cased label texts, so they cannot clash with the lowercase
			// "overall" key; two labels with the same text leave only the later one.
			Map<String, CodeAbstract> map = buildLabelMap(ast);
			_tu.printElapsedTime("buildLabelMap");

			String fileName = support.getFileName();
			// HashMap iteration order is unspecified, so vertices are created in no fixed order.
			for (String name : map.keySet()) {
				CodeAbstract codeAbstract = map.get(name);

				// For example, file "PAY.cbl" and entry "MAIN-LOGIC" give the vertex name
				// "PAY.cbl.MAIN-LOGIC".
				String method = fileName + "." + name;
				Vertex vm = graph.findOrCreateVertex(OntClass.TRANSFERTARGET, method);
				// Yields text such as "t12::t40", or "t12::####END###" when no label or section
				// follows.
				vm.setProperty(VertexProperty.TRACEABILITY, codeAbstract.getStartTrace() + "::" + codeAbstract.getStopTrace());

				String cloneScore = Long.toString(codeAbstract.getScoreLabelAsClone());
				String copyScore = Long.toString(codeAbstract.getScoreLabelAsCopy());
				// Score vertices are named by the decimal score text, so entries with equal scores
				// ask findOrCreateVertex for the same name.
				Vertex v1 = graph.findOrCreateVertex(OntClass.UNIQUENESSCONSTRAINT, cloneScore);
				Vertex v2 = graph.findOrCreateVertex(OntClass.CONSTRAINT, copyScore);
				vm.addMirroredEdge(OntProperty.HAS_VALUE_OF, v1);
				vm.addMirroredEdge(OntProperty.HAS_VALUE_OF, v2);

				_tu.printElapsedTime("abstracted : " + name);
			}

			PrintWriter pw1 = support.getSupplementalPrintWriter("target-json-1");
			PrintWriter pw2 = support.getSupplementalPrintWriter("target-rdf");

			// The JSON holds every entry, including the whole-document "overall" one.
			pw1.println(GsonHelper.toJsonFormatted(map));

			PrintWriter out = support.getPrintWriter();
			out.print(ast.serialize(true));

			_tu.printElapsedTime("End");
			graph.toRDF(pw2);

			// All three writers are closed only on this branch, after everything is written.
			support.flushAndClose(out);
			support.flushAndClose(pw1);
			support.flushAndClose(pw2);

		} else {
			support.showWarning("Graph is not populated", support.getFileName());
		}

		return result;
	}

	private Map<String, CodeAbstract> buildLabelMap(ASTDocument ast) {
		Map<String, CodeAbstract> map = new HashMap<String, CodeAbstract>();

		ASTList initialList = ast.getElementList();

		// The document root is measured first, so its region covers the whole input.
		process(map, ast.getDocumentElement(), OVERALL);

		for (ASTElement elem : initialList.retain("label", "section", "method-declaration")) {
			String name = elem.getAttribute("text").toUpperCase();
			process(map, elem, name);
		}

		return map;
	}

	/**
	 * Measures one region starting at elem and stores it in map under name, replacing any earlier
	 * entry with that name. The region ends at the next label or section, and a fixed end marker
	 * stands in when there is none.
	 */
	public void process(Map<String, CodeAbstract> map, ASTElement elem, String name) {
		String startTrace = elem.getAttribute("trace-id");
		ASTElement next = elem.getNext("label", "section");
		String stopTrace;
		if (next != null) {
			stopTrace = next.getAttribute("trace-id");
		} else {
			stopTrace = "####END###";
		}

		Long scoreLabelAsClone = scoreLabelAsClone(elem);
		Long scoreLabelAsCopy = scoreLabelAsCopy(elem);

		ASTList macros = elem.getDescendantsOrSelf().tagContains("-macro");

		// None of these tag names contains "-macro", so adding the macro list cannot match the
		// same element under both rules.
		ASTList operators = elem.getDescendantsOrSelf("goto", "call", "if", "when", "other", "do", "eq-compare", "eq-assign", "plus", "minus", "divide", "mult", "ne", "lt", "le", "gt", "ge", "and", "or");

		operators.addAll(macros);

		long numberOfOperatorInstances = countOperatorInstances(operators);

		long numberOfDistinctOperators = countDistinctOperators(operators);

		// Decision count plus one: three condition elements give 4, and a region with none gives
		// 1.
		long cyclomaticComplexity = elem.getDescendantsOrSelf("condition").size() + 1;

		long numberOfStatements = elem.getDescendantsOrSelf("statement", "if", "else", "do", "while", "select", "label", "section").size();

		long numberOfDistinctOperands = countDistinctOperands(elem);

		long numberOfOperandInstances = countOperandInstances(elem);

		map.put(name, new CodeAbstract(scoreLabelAsClone, scoreLabelAsCopy, numberOfDistinctOperators, numberOfDistinctOperands, numberOfOperatorInstances, numberOfOperandInstances, cyclomaticComplexity, numberOfStatements, startTrace, stopTrace));
	}

	/**
	 * Only assignment targets (lhs elements) are counted as operand uses.
	 */
	private long countOperandInstances(ASTElement elem) {
		return elem.getDescendantsOrSelf("lhs").size();
	}

	private long countOperatorInstances(ASTList operators) {
		return operators.size();
	}

	/**
	 * Collects every descendant of rhs and parameter elements other than left-parens, and the
	 * HashSet folds elements that compare equal.
	 */
	private long countDistinctOperands(ASTElement elem) {
		Set<ASTElement> result = new HashSet<ASTElement>();

		result.addAll(elem.getDescendantsOrSelf("rhs", "parameter").getDescendants().excludeTag("left-parens"));

		return result.size();
	}

	/**
	 * Counts distinct tag names, so operators if, if, call give 2.
	 */
	private long countDistinctOperators(ASTList operators) {
		Set<String> operator = new HashSet<String>();

		for (ASTElement e : operators) {
			operator.add(e.getName());
		}

		return operator.size();
	}

	/**
	 * Strips attributes in place: labels lose only token-type, comment and id, and every other
	 * element loses its attributes. Literal tags such as identifiers, numbers, strings and
	 * figurative constants are renamed to "term", so literals with different text share one tag
	 * name.
	 */
	private Graph abstractAST(ASTDocument ast, ITaskSupport support) {
		Graph graph = support.getGraphGroup();

		ASTList initialList = ast.getElementList();

		for (ASTElement elem : initialList) {

			if (elem.testName("label")) {
				elem.removeAttribute("token-type");
				elem.removeAttribute("comment");
				elem.removeAttribute("id");
			} else {
				elem.removeAttributes();
				elem.removeAttribute("id");
			}

			if (elem.testName("identifier", "number", "dquote", "single-quoted-string", "double-quoted-string", "true", "false", "space", "spaces", "zero", "zeros", "zeroes", "low-value", "low-values", "high-value", "high-values", "blank")) {
				elem.renameElement(TERM);
			}
		}

		return graph;
	}

	/**
	 * A tag's position in this list sets its weight in both scores (index + 1, so
	 * "pointer-declaration" is 1 and "method-declaration" is 2). Inserting or reordering entries
	 * shifts every later weight and changes all stored scores.
	 */
	static List<String> names = new ArrayList<String>();
	static {
		names.add("pointer-declaration");
		names.add("method-declaration");
		names.add("label");
		names.add("executable-identifier");
		names.add("using");
		names.add("evaluate");
		names.add("if");
		names.add("until");
		names.add("condition");
		names.add("then");
		names.add("else");
		names.add("goto");
		names.add("continue");
		names.add("compute");
		names.add("and");
		names.add("or");
		names.add("term");
		names.add("string");
		names.add("call");
		names.add("eq-assign");
		names.add("eq");
		names.add("lt");
		names.add("le");
		names.add("gt");
		names.add("ge");
		names.add("ne");
		names.add("eq-compare");
		names.add("rhs");
		names.add("lhs");
		names.add("initialize");
		names.add("stop-run");
		names.add("throw");
		names.add("new-class");
		names.add("add");
		names.add("mult");
		names.add("case");
		names.add("delimited");
		names.add("parameter");
		names.add("left-bracket");
		names.add("left-parens");
		names.add("divide");
		names.add("varying");
		names.add("from");
		names.add("to");
		names.add("by");
		names.add("delimiter");
		names.add("in");
		names.add("with-pointer");
		names.add("plus");
		names.add("minus");
		names.add("not");
		names.add("subtract");
		names.add("space");
		names.add("paragraph");
		names.add("colon");
		names.add("process-logic");
		names.add("anonymous-function");
		names.add("all");
		names.add("inspect");
		names.add("tallying");
		names.add("for-all");
		names.add("replacing-leading");
		names.add("also");
		names.add("item");
		names.add("section");
		names.add("display");
		names.add("upon");
		names.add("length-of");
		names.add("db-record-name");
		names.add("db-set-name");
		names.add("of");
		names.add("address");
		names.add("accept");
		names.add("date");
		names.add("time");
		names.add("search");
		names.add("when");
		names.add("when-complete");
		names.add("thru");
		names.add("open");
		names.add("output");
		names.add("close");
		names.add("input");
		names.add("converting");
		names.add("sort");
		names.add("on");
		names.add("ascending");
		names.add("descending");
		names.add("key");
		names.add("giving");
		names.add("size");
		names.add("replacing-all");
		names.add("for");
		names.add("initializer");
		names.add("for");
		names.add("type-declaration");
		names.add("increment");
		names.add("decrement");
		names.add("plus-plus");
		names.add("body");
		names.add("write");
		names.add("after");
		names.add("advancing-page");
		names.add("advancing");
		names.add("before");
		names.add("lines");
		names.add("read");
		names.add("at-end");
		names.add("exec-sql");
		names.add("rollback");
		names.add("commit");
	}

	/**
	 * Adds the hash of this element's text to its structural score. Children are scored by
	 * scoreLabelAsCopy, so only the root's text counts. String.hashCode can be negative, and so can the
	 * result.
	 */
	private Long scoreLabelAsClone(ASTElement elem) {
		Long score = 0L;

		// Add the value of the hashCode
		String text = elem.getAttribute("text");
		score += text.hashCode();

		// Add the value of its name
		int s = names.indexOf(elem.getName());
		if (s == -1) {
			// With N listed names, known tags weigh 1..N and any unlisted tag weighs N + 2.
			score += names.size() + 2;
		} else {
			score += s + 1;
		}

		for (ASTElement child : elem.getChildren()) {
			// Each level down counts double: a weight-3 node with leaf children of weights 1 and 5
			// scores 3 + 2·1 + 2·5 = 15. Deep trees can exceed the range of long and wrap around
			// without error.
			score += 2L * scoreLabelAsCopy(child);
		}

		return score;
	}

	/**
	 * Scores the tag tree alone, ignoring text, so regions with the same shape of tags get the
	 * same value whatever their identifiers.
	 */
	private Long scoreLabelAsCopy(ASTElement elem) {
		Long score = 0L;

		int s = names.indexOf(elem.getName());
		if (s == -1) {
			score += names.size() + 2;
		} else {
			score += s + 1;
		}

		for (ASTElement child : elem.getChildren()) {
			score += 2L * scoreLabelAsCopy(child);
		}

		return score;
	}

	/**
	 * false for both flags: the task runs once per input file and only when the framework
	 * schedules it.
	 */
	@Override
	public boolean isRunOnce() {
		return false;
	}

	@Override
	public boolean isAlwaysExecute() {
		return false;
	}
}
