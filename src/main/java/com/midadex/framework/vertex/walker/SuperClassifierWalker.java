package com.midadex.framework.vertex.walker;

import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.support.VertexVariableTracing;

/**
 * Walks from a classifier to its super classifiers, along EXTENDS and IMPLEMENTS, within the
 * local and main graphs of the trace; the libraries' classifiers are resolved by the trace itself.
 */
public class SuperClassifierWalker implements IEdgeSelector {

	private final VertexVariableTracing tracing;

	public SuperClassifierWalker(VertexVariableTracing tracing) {
		this.tracing = tracing;
	}

	@Override
	public boolean follow(Edge edge) {
		return (edge.getEdgeType() == OntProperty.EXTENDS || edge.getEdgeType() == OntProperty.IMPLEMENTS)
				&& (edge.getTargetVertex().getOwnerGraph() == tracing.getLocalGraph()
						|| edge.getTargetVertex().getOwnerGraph() == tracing.getMainGraph());
	}
}
