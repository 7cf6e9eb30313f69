package com.midadex.framework.vertex.support;

import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The base of a variable trace. A trace resolves what the variables of a local graph, the model
 * of one source, refer to, against the main graph, the model of all sources, and the external
 * libraries. In these models a CLASSIFIER is named by its class path and may EXTENDS or
 * IMPLEMENTS others; a VARIABLE holds its VARIABLE_NAME and, once declared, its type
 * (DATA_TYPE_DEFINED_BY) and DIMENSION; a variable resolved to another OVERWRITES it; a FIELD is
 * named by its name. The trace counts the names it tries and those it resolves.
 */
public abstract class VertexVariableTracing {

	protected int _totalCount;
	protected int _successCount;

	private final Graph mainGraph;
	private final Graph localGraph;
	private final ExternalLibraryResolver libraryResolver;
	private PrintWriter logWriter;
	private Vertex containingClassifier;

	public VertexVariableTracing(Graph mainGraph, Graph localGraph, ExternalLibraryResolver libraryResolver,
			PrintWriter logWriter, Vertex containingClassifier) {
		this.mainGraph = mainGraph;
		this.localGraph = localGraph;
		this.libraryResolver = libraryResolver;
		this.logWriter = logWriter;
		this.containingClassifier = containingClassifier;
	}

	public Graph getMainGraph() {
		return mainGraph;
	}

	public Graph getLocalGraph() {
		return localGraph;
	}

	public ExternalLibraryResolver getLibraryResolver() {
		return libraryResolver;
	}

	public PrintWriter getLogWriter() {
		return logWriter;
	}

	public void setLogWriter(PrintWriter logWriter) {
		this.logWriter = logWriter;
	}

	/** The classifier whose members the trace resolves now. */
	public Vertex getContainingClassifier() {
		return containingClassifier;
	}

	public void setContainingClassifier(Vertex containingClassifier) {
		this.containingClassifier = containingClassifier;
	}

	/**
	 * Mirrors every classifier of the main graph, with its EXTENDS and IMPLEMENTS relations, into
	 * the local graph, so that the super classifiers of a local classifier are reached from it.
	 */
	public void setAllClassesPopulated() {
		for (Vertex classifier : mainGraph.getVertexList(OntClass.CLASSIFIER)) {
			Vertex mirror = getMirrorVertex(classifier, localGraph);
			for (Edge edge : classifier.getEdgeList(OntProperty.EXTENDS, OntProperty.IMPLEMENTS)) {
				mirror.addEdge(edge.getEdgeType(), getMirrorVertex(edge.getTargetVertex(), localGraph));
			}
		}
	}

	/** The classifiers of the graph that no classifier contains. */
	public List<Vertex> getRootClassifierVertex(Graph graph) {
		List<Vertex> result = new ArrayList<>();
		for (Vertex classifier : graph.getVertexList(OntClass.CLASSIFIER)) {
			if (classifier.getFirstVertex(OntProperty.CONTAINED_BY, OntClass.CLASSIFIER) == null) {
				result.add(classifier);
			}
		}
		return result;
	}

	/** The vertex of the graph with the class, name and properties of the given one, found or created. */
	public Vertex getMirrorVertex(Vertex vertex, Graph graph) {
		return graph.importVertex(vertex, false);
	}

	/** True when the candidate is another variable than the source, of the name. */
	public boolean variableMatch(String name, Vertex candidate, Vertex source) {
		return candidate != source && candidate.getType() == OntClass.VARIABLE
				&& name.equals(candidate.getProperty(VertexProperty.VARIABLE_NAME));
	}

	/** The declaration the variable stands for: itself when typed, else the first typed one along its OVERWRITES; null when none. */
	public Vertex getVarDefinition(Vertex variable) {
		Set<Vertex> seen = new HashSet<>();
		for (Vertex vertex = variable; vertex != null && seen.add(vertex); vertex = vertex.getFirstVertex(OntProperty.OVERWRITES)) {
			if (vertex.getFirstVertex(OntProperty.DATA_TYPE_DEFINED_BY) != null) {
				return vertex;
			}
		}
		return null;
	}

	/** The field of the name in the graph, or null. */
	public Vertex resolveField(String name, Graph graph) {
		return graph.findVertex(OntClass.FIELD, name);
	}

	/**
	 * The classifier of the name: of the main graph, as written or in the package of the
	 * containing classifier, else of the libraries; null when none has it.
	 */
	public Vertex resolveClassifier(String name, Vertex containing) {
		Vertex vertex = mainGraph.findVertex(OntClass.CLASSIFIER, name);
		if (vertex == null && containing != null && containing.getBaseName().contains(".")) {
			String packageName = containing.getBaseName().substring(0, containing.getBaseName().lastIndexOf('.'));
			vertex = mainGraph.findVertex(OntClass.CLASSIFIER, packageName + "." + name);
		}
		return vertex != null ? vertex : libraryResolver.resolveClassifier(name);
	}

	/** Types the element: its "type" attribute, and its "dimension" when one is given. */
	public void setElementType(ASTElement elem, String type, String dimension) {
		elem.setAttribute("type", type);
		if (dimension != null) {
			elem.setAttribute("dimension", dimension);
		}
	}

	/** Shows, under the label, how many of the names the trace tried in the field it resolved. */
	public void setStatus(String fieldID, String label) {
		CoreLogger.showStatus(label, fieldID + " : " + _successCount + "/" + _totalCount + " resolved");
	}
}
