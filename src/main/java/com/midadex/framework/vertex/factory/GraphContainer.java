package com.midadex.framework.vertex.factory;

import com.midadex.framework.vertex.Graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The graphs of the process by their field ids, the names under which the tasks of a workflow
 * share them.
 */
public class GraphContainer {

	private static final GraphContainer INSTANCE = new GraphContainer();

	private final Map<String, Graph> graphs = new HashMap<>();
	/** The field ids of each group of graphs, in the order they joined it. */
	private final Map<String, Set<String>> groups = new HashMap<>();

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

	/** Adds the field id to the group, once. */
	public void addGraphToGroup(String groupID, String fieldID) {
		groups.computeIfAbsent(groupID, id -> new LinkedHashSet<>()).add(fieldID);
	}

	public boolean existsGraphGroup(String groupID) {
		return groups.containsKey(groupID);
	}

	/** The graphs registered under the field ids of the group, in the order the ids joined it. */
	public Graph[] getGraphGroup(String groupID) {
		List<Graph> result = new ArrayList<>();
		for (String fieldID : groups.getOrDefault(groupID, Set.of())) {
			if (graphs.containsKey(fieldID)) {
				result.add(graphs.get(fieldID));
			}
		}
		return result.toArray(new Graph[0]);
	}
}
