/*
 * Builds a table of which variables get their values from which other identifiers in a parsed
 * source, then writes it as two HTML reports. Pass 1 records, for each assignment target and for
 * each call whose name starts with "set" or contains ".set", the identifiers its value comes from.
 * With a filter list, later passes follow assignments to names still unresolved, until a pass
 * resolves nothing more. Unresolved names that have an initial value in the data-division model
 * count as constants. The first report shows every pass; the second shows only dependents that
 * stay unresolved.
 */
package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.data.DataDivisionModel;
import com.midadex.framework.data.DataDivisionModelList;
import com.midadex.framework.html.HtmlBorderedTable;
import com.midadex.framework.html.HtmlHelper;
import com.midadex.framework.html.HtmlRoot;
import com.midadex.framework.html.HtmlRow;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.ContentContainer;

import java.io.PrintWriter;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Identifies variable dependencies based on Cobol assignments.
 */
public class VariableDependencyAnalysisImpl implements CoreConstants, IStandaloneTask {

	/**
	 * {@inheritDoc}
	 */
	public TaskStatus execute(ITaskSupport support) throws Exception {

		// The whole source stream is parsed once, and every later query runs on this one element
		// list.
		ASTDocument ast = new ASTDocument(support.getSource().getStream());
		ASTList initialList = ast.getElementList();

		DataDivisionModelList ddml = getDataModel(support);

		// This filter list serves three purposes: it restricts assignment targets, it is matched
		// against call names, and it enables the extra passes.
		List<String> filterList = support.getSupplementalTextAsList("source-text");

		SortedMap<Integer, SortedMap<String, SortedSet<String>>> mapDependency = new TreeMap<Integer, SortedMap<String, SortedSet<String>>>();

		// Pass numbers start at 1, and each later pass is numbered one above the current map size.
		mapDependency.put(1, new TreeMap<String, SortedSet<String>>());

		ASTList lhsList;
		// Without the parameter, every assignment target is a starting point.
		if (support.hasParameter("source-text")) {
			lhsList = initialList.retain("lhs")
					.getFirstChild("identifier")
					.retainWithAttributes("text", filterList);
		}
		else {
			lhsList = initialList.retain("lhs").getFirstChild("identifier");
		}

		// The filter list is applied here even when the "source-text" parameter is absent.
		ASTList mutatorList = initialList.getFirstChild("executable-identifier").retainWithAttributesContaining("text",
				filterList);

		// If there are neither assignments nor calls, the task writes no reports and still returns
		// a plain status.
		if (!lhsList.isEmpty() || !mutatorList.isEmpty()) {

			Set<String> setUnknownVariables = new HashSet<String>();
			SortedMap<String, SortedSet<String>> mapPassDependencies = mapDependency.get(1);
			populateKnownMapFromAssignment(lhsList, setUnknownVariables, mapPassDependencies, support);
			populateKnownMapFromMutator(mutatorList, setUnknownVariables, mapPassDependencies, support);
			if (!filterList.isEmpty()) {

				// The flag is cleared at the start of each round, so the loop ends when a round
				// finds no targets or its pass resolves no further name.
				ContentContainer<Boolean> ccChanged = new ContentContainer<Boolean>(false);
				do {
					ccChanged.setValue(false);
					// Only assignments whose targets are still in the unknown set are examined, so
					// each pass follows the chain one step deeper.
					ASTList lhsKnown = initialList.retain("lhs")
							.getFirstChild("identifier")
							.retain(setUnknownVariables);

					if (!lhsKnown.isEmpty()) {
						// For example, with passes 1 and 2 already stored, the size is 2 and the
						// new pass is number 3.
						int passNo = mapDependency.size() + 1;
						mapDependency.put(passNo, new TreeMap<String, SortedSet<String>>());
						SortedMap<String, SortedSet<String>> mapPassDependencies2 = mapDependency.get(passNo);
						ccChanged.setValue(populateKnownMapFromAssignment(lhsKnown, setUnknownVariables,
								mapPassDependencies2, support));
						// A variable known in an earlier pass stays known, so assignments in a cycle
						// end the passes.
						mapDependency.values().forEach(map -> setUnknownVariables.removeAll(map.keySet()));
					}
				} while (ccChanged.getValue());
			}

			PrintWriter outHtmlFull = support.getSupplementalPrintWriter("target-html-1");
			PrintWriter outHtmlUnresolved = support.getSupplementalPrintWriter("target-html-2");

			// The first report lists every pass. It returns the unresolved dependents that have an
			// initial value, and those are then dropped from the unknown set.
			Set<String> constants = showHtml(support, mapDependency, outHtmlFull, setUnknownVariables, ddml,
					"Unresolved Variables", support.getFileName() + "-reduced.html");

			setUnknownVariables.removeAll(constants);

			// All passes are merged into a single pass 1, and each target keeps only its
			// unresolved dependents. For example, A→{B, C}, where B is assigned and C has no
			// initial value, becomes A→{C}. Targets with no such dependents are left out.
			SortedMap<Integer, SortedMap<String, SortedSet<String>>> mapDependencyReduced = new TreeMap<Integer, SortedMap<String, SortedSet<String>>>();
			SortedMap<String, SortedSet<String>> mapReduced = new TreeMap<String, SortedSet<String>>();
			mapDependencyReduced.put(1, mapReduced);

			for (Integer pass : mapDependency.keySet()) {
				SortedMap<String, SortedSet<String>> map = mapDependency.get(pass);

				for (String name : map.keySet()) {
					for (String dependent : map.get(name)) {
						if (setUnknownVariables.contains(dependent)) {
							if (!mapReduced.containsKey(name)) {
								mapReduced.put(name, new TreeSet<String>());
							}

							mapReduced.get(name).add(dependent);
						}
					}
				}
			}

			showHtml(support, mapDependencyReduced, outHtmlUnresolved, setUnknownVariables, ddml, "All Variables", support.getFileName()
					+ ".html");
		}
		return new TaskStatus();
	}

	private DataDivisionModelList getDataModel(ITaskSupport support) throws Exception {
		// If the parameter is empty, or no JSON model is loaded, an empty model list is used, so
		// path and value lookups run against no entries.
		if (!support.getParameterValue("source-json").isEmpty()) {
			DataDivisionModelList ddml = support.getOrCreateSupplementalJsonSource("source-json",
					DataDivisionModelList.class);

			if (ddml == null) {
				return new DataDivisionModelList();
			}
			else {
				return ddml;
			}
		}
		else {
			return new DataDivisionModelList();
		}

	}

	/**
	 * Each pass opens with a banner row that spans all four columns. Each target cell spans as
	 * many rows as it has dependents. Unresolved dependents are shown in red when they have no
	 * initial value; otherwise they are shown in blue and collected into the returned set.
	 */
	private Set<String> showHtml(ITaskSupport support, SortedMap<Integer, SortedMap<String, SortedSet<String>>> mapDependency, PrintWriter out,
			Set<String> setUnknownVariables, DataDivisionModelList ddml, String target, String href) {

		Set<String> constants = new HashSet<String>();
		HtmlRoot html = HtmlHelper.getRoot("Variable Dependency Analysis : " + support.getFileName() + " : " +
				new Date(),
				out);

		html.addParagraph().addAnchor().setAttribute("href", href).addContent(target);

		HtmlBorderedTable table = html.addTable("Known Variable", "Dependent Variable", "Data Path", "Initial Value");

		for (Integer passNo : mapDependency.keySet()) {
			SortedMap<String, SortedSet<String>> map = mapDependency.get(passNo);
			table.addRow()
					.addCell()
					.setAttribute("colspan", "4")
					.setAttribute("bgcolor", "BlanchedAlmond")
					.addContent("Pass " + passNo);

			for (String knownVariable : map.keySet()) {
				SortedSet<String> unknownVariables = map.get(knownVariable);
				// The first dependent shares the row that holds the spanning target cell; each
				// later dependent gets its own row.
				ContentContainer<Boolean> ccRowOne = new ContentContainer<Boolean>(true);
				HtmlRow row = table.addRow();
				row.addCell().setAttribute("rowspan", unknownVariables.size()).addContent(knownVariable);
				for (String var : unknownVariables) {
					if (!ccRowOne.getValue()) {
						row = table.addRow();
					}
					String value = ddml.getInitialValue(var);
					String path = getPath(ddml, var);
					if (setUnknownVariables.contains(var)) {
						String color;
						// Whether a name has an initial value is decided by the returned string
						// being empty.
						if (value.isEmpty()) {
							color = "color: #ff0000;";
						}
						else {
							color = "color: #0000ff;";
							constants.add(var);
						}
						row.addCell().setAttribute("style", color).addContent(var);
						row.addCell().addContent(path);
						row.addCell().addContent(value);
					}
					else {
						row.addCell().addContent(var);
						row.addCell().addContent(path);
						row.addCell().addContent(value);
					}
					ccRowOne.setValue(false);
				}
			}
		}

		html.print();
		return constants;
	}

	/**
	 * Builds the chain of ancestor names, outermost first, joined by "-->". For example, X with
	 * parent B, and B with parent A, gives "B" first and then "A-->B".
	 */
	private String getPath(DataDivisionModelList ddml, String var) {

		StringBuffer sb = new StringBuffer();

		List<DataDivisionModel> modelList = ddml.getModelList(var);
		if (modelList != null) {
			for (DataDivisionModel ddm : modelList) {
				String parent = ddm.getParent();
				// The walk stops when an ancestor's model reports a null parent. If a name has
				// several models, the parent taken from the last one is used.
				while (parent != null) {
					if (sb.length() != 0) {
						sb.insert(0, "-->");
					}
					sb.insert(0, parent);

					for (DataDivisionModel modelListParent : ddml.getModelList(parent)) {
						parent = modelListParent.getParent();
					}
				}
			}
		}
		String value;
		if (sb.length() != 0) {
			value = sb.toString();
		}
		else {
			value = "";
		}
		return value;
	}

	/**
	 * Each target identifier is matched to the rhs child of the element that contains its lhs.
	 * Every identifier under that rhs is recorded as a dependency of the target and added to the
	 * unknown set. Names containing ':' only raise a warning. If no rhs is found, an error is
	 * reported.
	 */
	private boolean populateKnownMapFromAssignment(ASTList lhsList, Set<String> setUnknownVariables,
			SortedMap<String, SortedSet<String>> mapPassDependencies, ITaskSupport support) {

		lhsList.process(new ASTCustomProcessor() {

			public void process(ASTElement elem) {
				final String varLhs = elem.getAttribute("text");
				ASTElement assignment = elem.getParent("lhs").getParent();
				ASTElement rhs = assignment.getFirstChild("rhs");
				if (rhs != null) {
					rhs.getDescendants("identifier").process(new ASTCustomProcessor() {

						public void process(ASTElement elem) {
							final String varRhs = elem.getAttribute("text");
							if (varRhs.contains(":")) {
								support.showWarning("Nonstandard Identifier", varRhs);
							}
							else {
								if (!mapPassDependencies.containsKey(varLhs)) {
									mapPassDependencies.put(varLhs, new TreeSet<String>());
								}

								mapPassDependencies.get(varLhs).add(varRhs);

								setUnknownVariables.add(varRhs);
							}
						}
					});
				}
				else {
					support.showError("RHS Expected", elem.getElementLocator());
				}
			}
		});

		// Names that are targets in this pass are no longer unknown. The result is true only if
		// that removal changed the set, and this is what drives further passes.
		Set<String> setKnownVariables = mapPassDependencies.keySet();
		return setUnknownVariables.removeAll(setKnownVariables);
	}

	/**
	 * The map key is the call's own text, not an assignment target. Identifiers and quoted string
	 * literals under the call are both recorded as its dependents.
	 */
	private boolean populateKnownMapFromMutator(ASTList mutatorList, Set<String> setUnknownVariables,
			SortedMap<String, SortedSet<String>> mapPassDependencies, ITaskSupport support) {

		mutatorList.process(new ASTCustomProcessor() {

			public void process(final ASTElement elem) {
				final String name = elem.getAttribute("text");
				if (name.startsWith("set") || name.contains(".set")) {
					elem.getDescendants("identifier", "double-quoted-string", "single-quoted-string").process(new ASTCustomProcessor() {

						public void process(ASTElement elem) {
							final String varRhs = elem.getAttribute("text");
							if (varRhs.contains(":")) {
								support.showWarning("Nonstandard Identifier", varRhs);
							}
							else {
								if (!mapPassDependencies.containsKey(name)) {
									mapPassDependencies.put(name, new TreeSet<String>());
								}

								mapPassDependencies.get(name).add(varRhs);

								setUnknownVariables.add(varRhs);
							}
						}
					});
				}
			}
		});

		Set<String> setKnownVariables = mapPassDependencies.keySet();
		return setUnknownVariables.removeAll(setKnownVariables);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isRunOnce() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isAlwaysExecute() {
		return false;
	}
}
