package com.midadex.framework.vertex.walker;

import com.midadex.framework.constants.OntClass;
import com.midadex.framework.vertex.Edge;

/**
 * Walks the data that a module's create, read, update, delete or access edge reaches: it follows
 * forward relations, but none into a module, so the walk stays out of other modules.
 */
public class CRUDModuleWalker implements IEdgeSelector {

	@Override
	public boolean follow(Edge edge) {
		return !edge.getEdgeType().isInverse() && edge.getTargetType() != OntClass.MODULE;
	}
}
