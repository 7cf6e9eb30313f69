package com.midadex.common.vertex.populate;

import com.midadex.framework.ast.ASTDocument;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.utilities.StringUtilities;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.impl.VertexTraceImpl;

/**
 * <p>
 * Populator fills the model class with vertices, their properties, their XML descriptions and their rdf associations.
 * </p>
 */

public class VertexFieldPopulator implements CoreConstants {

	private static final String _REL_TRACE = "edge:trace";
	private static final String _RDF_RESOURCE = "rdf:resource";
	private static final String _REL = "edge:";
	private static final String _RDF_ID = "rdf:ID";
	private static final String _RDFS_LABEL = "rdfs:label";

	private final Graph _graph;
	
	public VertexFieldPopulator(final Graph graph) {
		_graph = graph;
	
	}
	
	/**
	 * Each child of the document root becomes one vertex. Its properties, XML descriptions and
	 * edges are copied in that order. Edge targets are found or created by name, so they may exist
	 * before their own element is read. A child without an rdf:ID names no vertex and is skipped.
	 */
	public void populate(final ASTDocument dom) {
		final ASTElement rdfRoot = dom.getDocumentElement();
		for (ASTElement elem : rdfRoot.getChildren()) {
			Vertex vertex = buildVertex(elem);
			if (vertex == null) {
				continue;
			}
			copyProperties(elem, vertex);
			copyXMLData(elem, vertex);
			copyEdges(elem, vertex);
		}
	}

	private void copyEdges(ASTElement elem, Vertex vertex) {
		for (ASTElement child : elem.getChildren()) {
			String name = child.getName();
			if (name.startsWith(_REL)) {
				name = StringUtilities.substringAfter(name, ":");
				OntProperty prop = OntProperty.getEnum(name);
				// The first character of rdf:resource is dropped before the name is looked up.
				String target = child.getAttribute(_RDF_RESOURCE).substring(1);
				Vertex vertexTarget = findVertexFromName(target);
				String trace = child.getAttribute(_REL_TRACE);
				// A non-empty edge:trace attribute makes a traced relation. Without one the edge
				// is added plainly.
				if (trace.length() != 0) {
					vertex.addTracedRel(prop, vertexTarget, new VertexTraceImpl(trace));
				} else {
					vertex.addEdge(prop, vertexTarget);
				}
			}
		}
	}

	private void copyXMLData(ASTElement elem, Vertex vertex) {
		ASTElement label = elem.getFirstChild(_RDFS_LABEL);
		if(label != null) {
			for (ASTElement child : label.getChildren("div")) {
				String id = child.getAttribute("id");
				// Only div children with a non-empty id are stored, keyed by that id.
				if(id.length() != 0) {
					vertex.setXMLDescription(id, child.getFirstChild());
				}
			}
		}
	}

	private void copyProperties(ASTElement elem, Vertex vertex) {
		for (String name : elem.getAttributes().keySet()) {
			String value = elem.getAttributes().get(name);
			// rdf:ID names the vertex and is never copied as a property. A prefix is stripped from
			// other names, so "x:label" maps to the property "label".
			if (!name.equals(_RDF_ID)) {
				if (name.contains(":")) {
					name = StringUtilities.substringAfter(name, ":");
				}
				VertexProperty prop = VertexProperty.getEnum(name);
				vertex.addProperty(prop, value);
			}
		}

	}

	/**
	 * Returns null when the element has no rdf:ID attribute.
	 */
	private Vertex buildVertex(ASTElement elem) {
		Vertex vertex = null;
		for (String name : elem.getAttributes().keySet()) {
			String value = elem.getAttributes().get(name);
			if (name.equals(_RDF_ID)) {
				vertex = findVertexFromName(value);
				break;
			}
		}
		return vertex;
	}

	/**
	 * The text before "." picks the ontology class and the text after it the vertex name, e.g.
	 * "A.b" finds or creates vertex "b" of class "A" in this graph.
	 */
	private Vertex findVertexFromName(String value) {
		OntClass occ = OntClass.getEnum(StringUtilities.substringBefore(value, "."));
		String name = StringUtilities.substringAfter(value, ".");
		return _graph.findOrCreateVertex(occ, name);
	}

}
