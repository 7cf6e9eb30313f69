package com.midadex.framework.vertex.factory;

import com.midadex.framework.vertex.Graph;

import java.util.HashMap;
import java.util.Map;

/**
 * The graphs of the process by their field ids, the names under which the tasks of a workflow
 * share them.
 */
public class GraphContainer {

	private static final GraphContainer INSTANCE = new GraphContainer();

	private final Map<String, Graph> graphs = new HashMap<>();

	public static GraphContainer getInstance() {
		return INSTANCE;
	}

	/** The graph of the field, or null when none is registered. */
	public Graph getGraph(String fieldID) {
		return graphs.get(fieldID);
	}

	public void setGraph(String fieldID, Graph graph) {
		graphs.put(fieldID, graph);
	}

	public Graph findOrCreateExtendedMemoryGraph(String fieldID) {
		return graphs.computeIfAbsent(fieldID,
				id -> VertexFactory.getInstance().createGraph(VertexPersistence.EXTENDED_MEMORY_BASED_VERTEX, id));
	}
}
