package com.midadex.framework.vertex.support;

import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.factory.GraphContainer;

/**
 * The base of tasks that work on a registered graph.
 */
public abstract class VertexTask {

	/** The graph registered under the field id, or null. */
	protected Graph getGraph(String fieldID) {
		return GraphContainer.getInstance().getGraph(fieldID);
	}
}
