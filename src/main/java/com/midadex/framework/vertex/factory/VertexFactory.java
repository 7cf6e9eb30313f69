package com.midadex.framework.vertex.factory;

import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.vertex.Graph;

/**
 * Creates graphs of a persistence kind.
 */
public class VertexFactory {

	private static final VertexFactory INSTANCE = new VertexFactory();

	public static VertexFactory getInstance() {
		return INSTANCE;
	}

	public Graph createGraph(VertexPersistence persistence, String fieldID) {
		return new Graph(persistence, fieldID);
	}

	/** A graph created for a task, whose status shows it. */
	public Graph createGraph(VertexPersistence persistence, String fieldID, ITaskSupport support) {
		if (support != null) {
			support.showStatus("Creating Graph", fieldID);
		}
		return createGraph(persistence, fieldID);
	}
}
