/*
 * Writes, for each MODULE vertex of the main graph, a CSV named after that module that lists its
 * call tree depth first along CALLS edges. Each row holds the depth and then depth commas before
 * the name, so the column shows the nesting. A star marks a vertex already on the current call
 * chain. Edges on the current path are not followed again, which ends cycles, but a callee reached
 * along different paths is printed once per path.
 */
package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Stack;

public class FindCallRootImpl implements IStandaloneTask, CoreConstants{

	public TaskStatus execute(ITaskSupport support) throws Exception {
		Graph graph = support.getGraphMain();
		buildCsv(graph, support);
		return new TaskStatus();
	}

	public void buildCsv(Graph graph, ITaskSupport support) throws IOException {
		for(Vertex v: graph.getVertexList(OntClass.MODULE)) {
			PrintWriter out = support.getNamedSupplementalPrintWriter(
					"target-csv",
					v.getBaseName()
					);
			out.println("Depth,Name");
			// Depth starts at 0 and is raised on entry, so the root row is 1,MAIN and a direct
			// callee's row is 2,,SUB.
			walkgraph(v, new Stack<Edge>(), 0, out, v, new Stack<Vertex>());
			support.flushAndClose(out);
		}
	}
	
	/**
	 * Every module writes to the writer named after the task's file name rather than after the
	 * module.
	 */
	public void buildGlobalCsv(Graph graph, ITaskSupport support) throws IOException {
		for(Vertex v: graph.getVertexList(OntClass.MODULE)) {
			PrintWriter out = support.getNamedSupplementalPrintWriter("target-csv", support.getFileName());
			out.println("Depth,Name");
			walkgraphGlobal(v, new Stack<Edge>(), 0, out, v, new Stack<Vertex>());
		}
		
	}

	/**
	 * Uses the same row format as walkgraph, but does not push v onto usedPrograms, and it walks
	 * its callees with walkgraph.
	 */
	private void walkgraphGlobal(Vertex v, Stack<Edge> visited, int depth,
			PrintWriter out, Vertex root, Stack<Vertex> usedPrograms) {
		depth++;
		out.print(depth);
		for(int p = 0; p < depth; p++) {
			out.print(",");
		}
		out.print(v.getBaseName());
		if(usedPrograms.contains(v)) {
			out.print("*");
		}
		out.println();
		
		for(Edge e :v.getEdgeList(OntProperty.CALLS)) {
			if(!visited.contains(e)) {
				visited.push(e);
				walkgraph(e.getTargetVertex(), visited, depth, out, root,	usedPrograms);
				visited.pop();
			}
		}
	}

	/**
	 * v is pushed onto usedPrograms after its row is printed and popped once its callees are done,
	 * so the star marks only a vertex that is its own ancestor on this chain.
	 */
	private void walkgraph(Vertex v, Stack<Edge> visited, int depth, PrintWriter out, Vertex root, Stack<Vertex>usedPrograms) {
		depth++;
		out.print(depth);
		for(int p = 0; p < depth; p++) {
			out.print(",");
		}

		out.print(v.getBaseName());
		if(usedPrograms.contains(v)) {
			out.print("*");
		}
		out.println();
		usedPrograms.push(v);
		
		for(Edge e :v.getEdgeList(OntProperty.CALLS)) {
			// visited holds only the edges on the current path, since each edge is popped after
			// its subtree has been walked.
			if(!visited.contains(e)) {
				visited.push(e);
				walkgraph(e.getTargetVertex(), visited, depth, out, root, usedPrograms);
				visited.pop();
			}
		}
		usedPrograms.pop();
		
	}

	public boolean isRunOnce() {
		return false;
	}

	public boolean isAlwaysExecute() {
		return false;
	}


}
