package com.midadex.framework.singleton;

import com.midadex.framework.vertex.Graph;

/**
 * The one graph that the tasks of this process share, set by the first task that needs it.
 */
public class SingletonGraph {

	private static final SingletonGraph INSTANCE = new SingletonGraph();

	private Graph graph;

	public static SingletonGraph getInstance() {
		return INSTANCE;
	}

	/** True once a graph is set. */
	public boolean isPopulated() {
		return graph != null;
	}

	public Graph getGraph() {
		return graph;
	}

	public void setGraph(Graph graph) {
		this.graph = graph;
	}
}
