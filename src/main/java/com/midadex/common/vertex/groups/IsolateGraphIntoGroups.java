/*
 * Splits the vertices of one graph by their group. Each vertex that has a group is imported into a
 * graph keyed by the field ID and that group. The graph is looked up in the GraphContainer
 * singleton, created there when missing, and registered under the field ID.
 */
package com.midadex.common.vertex.groups;

import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.factory.GraphContainer;

import java.util.Iterator;

/**
 * <p>
 * Vertex are isolated and grouped into individual vertex fields when they are from different groups.
 * </p>
 */

public class IsolateGraphIntoGroups {
	
	public static void split(Graph graph, String fieldID) throws Exception {
		
		if (fieldID != null) {
			Iterator<Vertex> iter = graph.getIterator();
			while (iter.hasNext()) {
				Vertex vertex = iter.next();
				if (vertex.getGroup() != null) {
					// For field ID "f1" and group "red" the key is "f1-red"; vertices without a
					// group are left out.
					String field = fieldID.concat("-").concat(vertex.getGroup());
					if(field != null) {
						Graph useGraph = getGraph(field);					
						GraphContainer.getInstance().addGraphToGroup(fieldID, field);
						useGraph.importVertex(vertex, true);
					}
				}
			}
		}
		
	}

	private static Graph getGraph(String field) throws Exception {
		Graph useGraph = GraphContainer.getInstance().getGraph(field);
		if (useGraph == null) {
			useGraph = GraphContainer.getInstance().findOrCreateExtendedMemoryGraph(field);
		}		
		return useGraph;
	}

}
