package com.midadex.framework.vertex.walker.variable;

import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.support.VertexVariableTracing;
import com.midadex.framework.vertex.walker.IEdgeSelector;

import java.util.Set;

/**
 * Walks back through the local graph of a trace from a vertex to what comes before it: along the
 * sequence backwards and out to what contains it. With a name, it also follows OVERWRITES to the
 * variables of that name that earlier uses were resolved to.
 */
public class LocalReverseVariableSelector implements IEdgeSelector {

	private static final Set<OntProperty> REVERSE = Set.of(OntProperty.PREVIOUS_IN_SEQUENCE,
			OntProperty.PREV_IN_SEQUENCE_IF_TRUE, OntProperty.PREV_IN_SEQUENCE_IF_FALSE, OntProperty.CONTAINED_BY);

	private final VertexVariableTracing tracing;
	private final String name;

	public LocalReverseVariableSelector(VertexVariableTracing tracing, String name) {
		this.tracing = tracing;
		this.name = name;
	}

	@Override
	public boolean follow(Edge edge) {
		if (edge.getTargetVertex().getOwnerGraph() != tracing.getLocalGraph()) {
			return false;
		}
		return REVERSE.contains(edge.getEdgeType()) || (name != null && edge.getEdgeType() == OntProperty.OVERWRITES
				&& tracing.variableMatch(name, edge.getTargetVertex(), null));
	}
}
