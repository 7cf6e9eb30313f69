package com.midadex.framework.ast.utils;

import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.ast.graph.AstVertexMap;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.data.DataMapper;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.populate.TraceAnchorMap;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Helpers over AST elements.
 */
public class ASTUtilities {

	/** Gives the element and all below it the source's value of the attribute, when the source has it. */
	public static void copyAttributeRecursive(ASTElement target, ASTElement source, String name) {
		if (source.hasAttribute(name)) {
			target.getDescendantsOrSelf().setAttribute(name, source.getAttribute(name));
		}
	}

	/**
	 * The anchor points of a trace in the file: the identifiers under an lhs that write a data item
	 * (as the map registers it) that the file's anchors map to. The names of the data items found
	 * are added to the filters.
	 */
	public static ASTList findAnchorPoints(ITaskSupport support, DataMapper dataMapper, TraceAnchorMap tam, String fileName,
			ASTList elements, AstVertexMap map, SortedSet<String> filters) {
		Set<String> names = new TreeSet<>();
		for (String anchor : tam.getAnchors(fileName)) {
			names.addAll(dataMapper.getDataNames(anchor));
		}
		ASTList result = new ASTList();
		for (ASTElement elem : elements.retain("identifier")) {
			Vertex vertex = map.findFirstVertexAncestorOrSelf(elem);
			if (elem.hasAncestor("lhs") && vertex != null && vertex.getType() == OntClass.DATA && names.contains(vertex.getBaseName())) {
				result.add(elem);
				filters.add(vertex.getBaseName());
			}
		}
		support.showStatus("Anchor Points", result.size());
		return result;
	}
}
