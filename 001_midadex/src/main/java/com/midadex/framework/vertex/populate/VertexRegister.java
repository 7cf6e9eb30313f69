package com.midadex.framework.vertex.populate;

import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.vertex.Vertex;

import java.util.HashMap;
import java.util.Map;

/**
 * The vertex that stands for each AST element a model was built from.
 */
public class VertexRegister {

	private final Map<ASTElement, Vertex> vertices = new HashMap<>();

	public void register(ASTElement elem, Vertex vertex) {
		vertices.put(elem, vertex);
	}

	/** The vertex of the element, or else of its nearest ancestor that has one; null when none has. */
	public Vertex findFirstVertexAncestorOrSelf(ASTElement elem) {
		for (ASTElement e = elem; e != null; e = e.getParent()) {
			Vertex vertex = vertices.get(e);
			if (vertex != null) {
				return vertex;
			}
		}
		return null;
	}
}
