/*
 * Runs constant propagation across the per-file graphs linked to the shared "global" graph. For
 * each transfer target, the file named by its containing cluster is loaded as a single graph, and
 * the matching call vertex is walked forward from the call and backward from each payload it
 * contains. Each transfer point that calls the target is then walked forward in its own file's
 * graph. Loaded file graphs are cached in mapGraphs, so a file is read once per run and reused by
 * later targets. Call parameters are mapped in the global graph last, and the result is saved.
 */
package com.midadex.common.task.impl;

import com.midadex.common.patterns.PropagationPatterns;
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
import java.util.HashSet;

public class PropagateConstantsImpl extends PropagationPatterns implements CoreConstants, IStandaloneTask {

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {

		// The language must be set before any walk, since the inherited pattern methods run after
		// it.
		setLanguage(support.getParameterValue("parameter-language"));

		Graph graphGlobal = support.getOrCreateSupplementalGraph("source-path", "global");

		for (Vertex v : graphGlobal.getVertexList(OntClass.TRANSFERTARGET)) {

			Vertex vSourceCluster = v.getFirstVertex(OntProperty.CONTAINED_BY, OntClass.CLUSTER);
			// The cluster's base name is a dotted path; it is turned into a slash path for the
			// file lookup, for example "a.b.C" becomes "a/b/C".
			String dottedFilePath = vSourceCluster.getBaseName();
			String filePath = dottedFilePath.replace(".", "/");

			// match up vertex in single graph with that in global graph
			if (support.namedSupplementalFileExists("source-rdf", filePath)) {
				// The target's file graph is only loaded when the named file exists; targets
				// without one are skipped silently.
				Graph graphSource = loadOrGetGraph(support, filePath);

				// findVertex matches the global vertex to its counterpart in the file graph; a
				// missing match is reported and the target is skipped.
				Vertex vSourceCall = graphSource.findVertex(v);
				if (vSourceCall != null) {

					// propagate from arguments into parameters and then follow known relationships forward from
					// parameters walk relationships from call with knowledge of known relationships
					walkAndCopyForwardDependents(vSourceCall, v, vSourceCluster, new HashSet<>());

					// follow forwards and backwards from payloads

					for (Edge e : vSourceCall.getEdges(OntProperty.CONTAINS, OntClass.PAYLOAD)) {
						Vertex vTarget = e.getTargetVertex();
						walkAndCopyInverseDependents(vTarget, v, vSourceCluster, new HashSet<>());
					}

					// now walk relationships for all other calls with knowledge of known relationships

					for (Edge e : v.getEdges(OntProperty.CALLED_BY, OntClass.TRANSFERPOINT)) {
						Vertex vCall = e.getTargetVertex();

						Vertex vCluster = vCall.getFirstVertex(OntProperty.CONTAINED_BY, OntClass.CLUSTER);
						String dottedCallPath = vCluster.getBaseName();
						// Caller files go through the same cache, keyed by slash path, but with no
						// existence check here, unlike the target's file.
						Graph graphSingle = loadOrGetGraph(support, dottedCallPath.replace(".", "/"));

						Vertex vCallSingle = graphSingle.findVertex(vCall);
						if (vCallSingle != null) {
							walkAndCopyForwardDependents(vCallSingle, vCall, vCluster, new HashSet<>());
						} else {
							support.showError("Unable to find vertex", vCall.getName());
						}
					}

				} else {
					support.showError("Unable to find single graph vertex ", v.getName());
				}
			}
		}

		// Runs once, after every target has been walked.
		mapCallParameters(graphGlobal, support);

		saveResults(support, graphGlobal, "target-rdf", "target-graphml");

		return new TaskStatus();
	}

	/**
	 * Returns the cached graph for a slash path, or loads it from "source-rdf" and caches it under
	 * that key.
	 */
	private Graph loadOrGetGraph(ITaskSupport support, String name) throws IOException {
		if (mapGraphs.containsKey(name)) {
			return mapGraphs.get(name);
		} else {
			Graph graph = support.getOrCreateNamedSupplementalGraph("source-rdf", name, "item");
			mapGraphs.put(name, graph);
			return graph;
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
