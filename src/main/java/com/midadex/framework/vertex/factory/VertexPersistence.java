package com.midadex.framework.vertex.factory;

/**
 * How a graph keeps its vertices: both memory kinds hold them in memory, NULL_VERTEX not at all.
 */
public enum VertexPersistence {
	MEMORY_BASED_VERTEX, EXTENDED_MEMORY_BASED_VERTEX, NULL_VERTEX
}
