package com.midadex.framework.vertex.walker;

import com.midadex.framework.vertex.Edge;

/**
 * Chooses the edges that a VertexWalker follows.
 */
public interface IEdgeSelector {

	boolean follow(Edge edge);
}
