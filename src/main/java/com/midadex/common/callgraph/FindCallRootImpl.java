/*
 * Writes the main graph's call tree to the target-csv writer. Each module with no CALLED_BY edge
 * starts a depth-first walk along CALLS edges, which prints one row per module with the module's
 * name shifted right by its depth.
 */
package com.midadex.common.callgraph;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

public class FindCallRootImpl implements IStandaloneTask, CoreConstants {
	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {
		Graph graph = support.getGraphMain();
		PrintWriter out = support.getSupplementalPrintWriter("target-csv");
		buildCsv(graph, out);
		return new TaskStatus();
	}

	public void buildCsv(Graph graph, PrintWriter out) {
		out.println("Depth,Name");
		Set<Vertex> usedPrograms = new HashSet<Vertex>();
		for(Vertex v : graph.getVertexList(OntClass.MODULE)) {
			if(v.hasEdge(OntProperty.CALLED_BY) == false) {
				// visited is fresh for each root, so every root's tree is listed in full, while
				// usedPrograms is shared across all roots.
				walkgraph(v, new HashSet<Vertex>(), 0, out, usedPrograms);
			}
		}
		
	}

	private void walkgraph(Vertex v, HashSet<Vertex> visited, int depth, PrintWriter out, Set<Vertex> usedPrograms) {
		// A module already seen in this walk is skipped, which stops cycles and lists each module
		// only once per root.
		if(visited.contains(v) == false) {
			++depth;
			// Example: at depth 2 the row is 2,,NAME, so the name sits in column depth plus one.
			out.print(depth);
			for(int p = 0; p < depth; ++p) {
				out.print(",");
			}
			out.print(v.getBaseName());
			// An asterisk marks a module that was already printed under an earlier root.
			if(usedPrograms.contains(v)) {
				out.print("*");
			}
			out.println();
			visited.add(v);
			usedPrograms.add(v);
			for(Edge e : v.getEdgeList(OntProperty.CALLS)) {
				walkgraph(e.getTargetVertex(), visited, depth, out, usedPrograms);
			}
		}
	}

	@Override
	public boolean isRunOnce() {
		return false;
	}

	@Override
	public boolean isAlwaysExecute() {
		return false;
	}

}
