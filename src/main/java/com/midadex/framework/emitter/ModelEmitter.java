package com.midadex.framework.emitter;

import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.graph.AstVertexMap;
import com.midadex.framework.config.TreeResolverConfig;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

/**
 * Emits the model of a program's AST into a local graph: a MODULE vertex for the program, which
 * CONTAINS a TRANSFERTARGET vertex for each label and section; each of them, or the module for
 * what stands outside them, UPDATEs the DATA items named by the identifiers under an lhs, READs
 * those under an rhs or a condition, and CALLS the labels its executable identifiers name.
 */
public class ModelEmitter {

	private final Graph graph;
	private final Vertex module;

	/** A model of the program whose root is given, in a new local graph of the task, named after the source. */
	public ModelEmitter(ITaskSupport support, ASTElement root) {
		graph = support.getLocalGraph("model:" + support.getFileName());
		module = graph.findOrCreateVertex(OntClass.MODULE, support.getFileName());
	}

	/**
	 * Emits the elements under the root, registering in the map the vertex each label, section
	 * and data identifier stands for; a data item is named by its identifier's text as the config
	 * resolves it, so "A(I)" is one item.
	 */
	public void ast2Graph(ITaskSupport support, ASTElement root, AstVertexMap map, TreeResolverConfig trc) {
		map.register(root, module);
		for (ASTElement elem : root.getDescendants("label", "section")) {
			Vertex target = graph.findOrCreateVertex(OntClass.TRANSFERTARGET, elem.getAttribute("text"));
			module.addEdge(OntProperty.CONTAINS, target);
			map.register(elem, target);
		}
		for (ASTElement elem : root.getDescendants("lhs", "rhs", "condition", "executable-identifier")) {
			Vertex container = map.findFirstVertexAncestorOrSelf(elem);
			if (elem.testName("executable-identifier")) {
				container.addEdge(OntProperty.CALLS, graph.findOrCreateVertex(OntClass.TRANSFERTARGET, elem.getAttribute("text")));
				continue;
			}
			OntProperty access = elem.testName("lhs") ? OntProperty.UPDATE : OntProperty.READ;
			for (ASTElement identifier : elem.getDescendants("identifier")) {
				Vertex data = graph.findOrCreateVertex(OntClass.DATA, identifier.resolveBinaryTree(trc));
				container.addEdge(access, data);
				map.register(identifier, data);
			}
		}
		support.showStatus("Model Emitted", graph.getVertices().size());
	}
}
