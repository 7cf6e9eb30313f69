package com.midadex.framework.singleton;

import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.vertex.Graph;

import java.util.HashMap;
import java.util.Map;

/**
 * Graphs that the tasks of this process share by name.
 */
public class SingletonGraphMap {

	private static final SingletonGraphMap INSTANCE = new SingletonGraphMap();

	private final Map<String, Graph> graphs = new HashMap<>();

	public static SingletonGraphMap getInstance() {
		return INSTANCE;
	}

	/** Shares the graph under the name, in place of any graph shared under it before. */
	public void setGraph(String name, Graph graph) {
		graphs.put(name, graph);
	}

	/** The graph shared under the name; a new local graph of the task, then shared, when there is none. */
	public Graph getOrCreateGraph(String name, ITaskSupport support) {
		return graphs.computeIfAbsent(name, support::getLocalGraph);
	}
}
