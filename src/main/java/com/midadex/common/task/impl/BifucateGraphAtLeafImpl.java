/*
 * Loads an original graph and a list of base names, then clones part of it into the local "field"
 * graph. For each vertex whose base name is listed, it deletes that vertex's forward edges and
 * their inverses, then walks its inverse edges recursively. Every vertex reached is copied, named
 * with the starting vertex's base name as prefix, and linked by the original edge types. The
 * cloned graph is written as GraphML to the main output and as RDF to "target-rdf".
 */
package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.graphml.GraphFilter;
import com.midadex.framework.graphml.GraphFilterDefault;
import com.midadex.framework.graphml.GraphmlUtils;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class BifucateGraphAtLeafImpl implements CoreConstants, IStandaloneTask {

	public TaskStatus execute(ITaskSupport support) throws Exception {
		Graph graphOriginal = support.getSource().loadAsGraph("original-", support.getSupplementalFileInputStream("source-path"));
		Graph graphSplit = support.getLocalGraph("field");

		List<String> filterSet = support.getSupplementalTextAsList("source-text");

		Iterator<Vertex> iter = graphOriginal.getIterator();
		while (iter.hasNext()) {
			Vertex v = iter.next();
			// List.contains scans the whole list, so each check costs time in proportion to the
			// list length.
			if (filterSet.contains(v.getBaseName())) {
				for (Edge e : v.getForwardEdges()) {
					v.deleteEdgeAndInverse(e);
				}
				// A fresh visited set per start vertex means a path reachable from two listed
				// vertices is cloned once under each prefix.
				walkAndClonePath(v.getBaseName(), v, graphSplit, new HashSet<Edge>());
			}
		}

		PrintWriter out = support.getPrintWriter();
		GraphFilter filter = new GraphFilterDefault();
		GraphmlUtils.buildGraphmlForwardFromGraph(graphSplit, out, filter);

		PrintWriter outRdf = support.getSupplementalPrintWriter("target-rdf");
		graphSplit.toRDF(outRdf);

		return new TaskStatus();
	}

	/**
	 * Recursive depth-first copy that tracks visited edges rather than vertices, so a cycle ends
	 * once each of its edges has been seen. Recursion depth grows with path length. Clones keep
	 * the original vertex type.
	 */
	private void walkAndClonePath(String prefix, Vertex v, Graph graphClone, HashSet<Edge> visited) {
		Vertex vCloneSource = graphClone.findOrCreateVertex(v.getType(), getCloneTarget(prefix, v));
		for (Edge e : v.getInverseEdges()) {
			if (!visited.contains(e)) {
				visited.add(e);
				Vertex vTarget = e.getTargetVertex();
				Vertex vCloneTarget = graphClone.findOrCreateVertex(vTarget.getType(), getCloneTarget(prefix, vTarget));
				vCloneSource.addEdge(e.getEdgeType(), vCloneTarget);
				walkAndClonePath(prefix, vTarget, graphClone, visited);
			}
		}
	}

	/**
	 * For example, prefix "ACCT" and base name "BAL" give "ACCT.BAL"; the start vertex itself
	 * becomes "ACCT.ACCT".
	 */
	private String getCloneTarget(String prefix, Vertex v) {
		return prefix + "." + v.getBaseName();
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
