/*
 * Simplifies and copies a typed dependency graph whose vertices are joined by ontology-property
 * edges. applyPathReductionPatterns runs a set of local rewrite patterns over the global graph,
 * passing after pass, until one pass changes nothing. Each pattern reports a change through a
 * shared ContentContainer<Boolean> flag, and it removes vertices by calling deactivate on them.
 * Other helpers copy forward or inverse dependents from a per-function graph into a global graph
 * and record cluster membership. They also prune vertices that are outside an active set or that
 * have no outgoing edges, map parameter positions between declarations and calls, and write the
 * graph as GraphML and RDF.
 */
package com.midadex.common.patterns;

import com.midadex.common.ssa.SSAGraphModelImpl;
import com.midadex.common.vertex.data.MethodMapper;
import com.midadex.common.vertex.data.MethodParms;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.enumeration.SourceScope;
import com.midadex.framework.enumeration.ViewMode;
import com.midadex.framework.graphml.GraphFilter;
import com.midadex.framework.graphml.GraphFilterDefault;
import com.midadex.framework.graphml.GraphmlUtils;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.utilities.ContentContainer;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class PropagationPatterns extends SSAGraphModelImpl implements CoreConstants  {
	
	/**
	 * Holds graphs keyed by String for subclasses. The field is final, so the map instance is
	 * fixed, but its entries can change.
	 */
	final protected  Map<String, Graph> mapGraphs = new HashMap<>();
	
	/**
	 * Each pass runs every pattern in a fixed order, and later patterns see the edits made by
	 * earlier ones. The loop stops only after a pass in which no pattern set the flag.
	 */
	protected void applyPathReductionPatterns(Graph graphGlobal) {
		
		// A mutable holder stands in for a boolean passed by reference; every pattern sets it to
		// true when it edits the graph.
		ContentContainer<Boolean> ccChanged = new ContentContainer<>(false);
		do {
			// The flag is reset per pass, so only changes made in this pass cause another pass.
			ccChanged.setValue(false);
			
			for (Vertex v : graphGlobal.getVertexList(OntClass.COMPUTATIONALDIRECTIVE)) {
				collapseOverwritePattern1(v, ccChanged);
			}
			
			for (Vertex v : graphGlobal.getVertexList(OntClass.VARIABLE)) {
				collapseOverwritePattern2(v, ccChanged);
			}
			for (Vertex v : graphGlobal.getVertexList(OntClass.VALUE)) {
				collapseOverwritePattern2(v, ccChanged);
			}
			
			// single-in single-out
			collapseSingleInSingleOut(graphGlobal, OntClass.VARIABLE, OntProperty.OVERWRITES, OntProperty.OVERWRITES, ccChanged);
			// Each call bypasses vertices of the given class that have exactly one incoming edge
			// (the inverse of the first property) and one outgoing edge of the second property.
			// For example, a transfer target called once that produces one vertex is replaced by a
			// direct CALLS edge from its caller to that produced vertex.
			collapseSingleInSingleOut(graphGlobal, OntClass.TRANSFERTARGET, OntProperty.CALLS, OntProperty.PRODUCES, ccChanged);
			collapseSingleInSingleOut(graphGlobal, OntClass.TRANSFERPOINT, OntProperty.CALLS, OntProperty.CALLS, ccChanged);
			collapseSingleInSingleOut(graphGlobal, OntClass.COMPUTATIONALDIRECTIVE, OntProperty.CALCULATES, OntProperty.CALLS, ccChanged);
			collapseSingleInSingleOut(graphGlobal, OntClass.COMPUTATIONALDIRECTIVE, OntProperty.CALCULATES, OntProperty.REFERENCES, ccChanged);
			collapseSingleInSingleOut(graphGlobal, OntClass.VARIABLE, OntProperty.USES, OntProperty.CALCULATES, ccChanged);
			
			for (Vertex v : graphGlobal.getVertexList(OntClass.VARIABLE)) {
 				// A variable with exactly one forward edge, and that edge going to another
 				// variable, hands its incoming edges to that variable and is deactivated.
 				collapseOverwritePattern5(v, OntClass.VARIABLE, ccChanged);
			}
			
			// Values are folded first and variables second. Each step removes a transfer target
			// that both produces and uses the same vertex.
			collapseNamedVertexConnectedbyProducedByAndUsedBy(graphGlobal, OntClass.VALUE, ccChanged);
			collapseNamedVertexConnectedbyProducedByAndUsedBy(graphGlobal, OntClass.VARIABLE, ccChanged);
			
		} while (ccChanged.getValue() == true); // repeat until no more patterns change
	}

	/**
	 * This function identifies any value that is connected through a single transfer target and contains it.
	 * 
	 * @param graphGlobal
	 * @param occTarget
	 */
	private void collapseNamedVertexConnectedbyProducedByAndUsedBy(Graph graphGlobal, OntClass occTarget, ContentContainer<Boolean> ccChanged) {
		
		for (Vertex vValue : graphGlobal.getVertexList(occTarget)) {
		
			// Either edge may be absent. The test below requires both of them before it reads
			// their targets.
			Edge e1 = vValue.getFirstEdge(OntProperty.PRODUCED_BY);
			Edge e2 = vValue.getFirstEdge(OntProperty.USED_BY);
		
			// The filtered copy drops cluster membership. The value must therefore have exactly
			// two other inverse edges, which are normally the PRODUCED_BY and USED_BY edges found
			// above.
			Set<Edge> inverseEdgesValue = removeEdgesFromSet(vValue.getInverseEdges(), OntProperty.CONTAINED_BY, OntClass.CLUSTER);
			if (inverseEdgesValue.size() == 2 &&  e1 != null && e2 != null) {
				Vertex vTT1 = e1.getTargetVertex();
				Vertex vTT2 = e2.getTargetVertex();
			
				// Example: value X is produced by transfer target T and used by T, and has no
				// other non-cluster inverse edges. Every inverse edge of T is handed to X, and T
				// is deactivated.
				if (vTT1 == vTT2) {
					if (vTT1.getType() == OntClass.TRANSFERTARGET) {
						Set<Edge> inverseEdgesTT = vTT1.getInverseEdges();
						// Move over all the connections to the transfer target
						for (Edge e : inverseEdgesTT) {
							// The edges are handed over before the target is deactivated, so the
							// target's connections are not lost with it.
							vValue.addEdge(e);
						}
						vTT1.deactivate();
						ccChanged.setValue(true);
					}
				}
			}
		}
		
	}

	/**
	 * This is a helper function that removes edges of a specific OntProperty and Type from a given set of edges.  This is used in several 
	 * Pattern recognizers.
	 * 
	 * @param edgesInitial  The original edges
	 * @param prop The property to match
	 * @param occ  The type to match
	 * @return  The new edge set how ever many were removes
	 */
	private Set<Edge> removeEdgesFromSet(Set<Edge> edgesInitial, OntProperty prop, OntClass occ) {

		// The input set is never modified. Removal happens only on this copy, which is returned.
		Set<Edge> edges = new HashSet<>(edgesInitial);
		// Matches are collected first and removed afterwards, because removing from a HashSet
		// while iterating it with for-each throws ConcurrentModificationException.
		Set<Edge> dropList = new HashSet<>();
		
		for (Edge e : edges) {
			if (e.getEdgeType() == prop) {
				if (e.getTargetType() == occ) {
					dropList.add(e);
				}
			}
		}
		
		for (Edge e : dropList) {
			edges.remove(e);
		}
		return edges;
	}


	/**
	 * This is a helper function that looks for the pattern where a node is connect to a source node that is used by a single node.  
	 * 
	 * @param graphGlobal The global graph
	 * @param occ The type to match
	 * @param propIncoming  The incoming to match
	 * @param propOutgoing   The outgoing to match
	 * @param ccChanged  A changed flags
	 */
	protected void collapseSingleInSingleOut(Graph graphGlobal, OntClass occ, OntProperty propIncoming, OntProperty propOutgoing, ContentContainer<Boolean> ccChanged) {
		// Applies the single-in single-out bypass to every vertex of class occ.
		for (Vertex v : graphGlobal.getVertexList(occ)) {
			collapseOverwritePattern3(v, propIncoming, propOutgoing, ccChanged);
		}
	}


	/**
	 * Walks upstream from v along inverse edges and collects every transfer point that
	 * isImutableFunction rejects. It deactivates those transfer points together with the payload
	 * vertices they contain.
	 */
	protected void collapseOverwritePattern4(Vertex v, ContentContainer<Boolean> ccChanged) {
		
		Set<Vertex> dropList = new HashSet<>();
		// A fresh edge set guards against cycles on each call. dropList is a set, so a transfer
		// point reached by several paths is dropped once.
		walkAndCollapseOverwritePattern4(v, dropList, new HashSet<>());

		for (Vertex vDrop : dropList) {
			for (Edge e : vDrop.getEdges(OntProperty.CONTAINS, OntClass.PAYLOAD)) {
				e.getTargetVertex().deactivate();
				ccChanged.setValue(true);
			}
			vDrop.deactivate();
			ccChanged.setValue(true);
		}
	}


	/**
	 * Deactivates every vertex that is not in activeSet. Cluster vertices are kept whatever the
	 * set holds, for example an active set built by captureDependents.
	 */
	protected void retain (Graph graphGlobal, Set<Vertex> activeSet) {
		Iterator<Vertex> iter = graphGlobal.getIterator();
		while (iter.hasNext()) {
			Vertex v = iter.next();
			if (v.getType() != OntClass.CLUSTER) {
				if (!activeSet.contains(v)) {
					v.deactivate();
				}
			}
		}
	}

	
	/**
	 * Internal names become a cluster with the full name and SOURCEFILEEXISTS set to "true".
	 * External names are cut to at most their first two dot-separated segments, and
	 * SOURCEFILEEXISTS is set to "false".
	 */
	protected Vertex getClusterVertex(String name, Graph graph, SourceScope sourceScope) {
		Vertex vCluster;
		if (sourceScope == SourceScope.INTERNAL) {
			vCluster = graph.findOrCreateVertex(OntClass.CLUSTER, name);
			vCluster.setProperty(VertexProperty.SOURCEFILEEXISTS, "true");
		} else {
			// For "java.util.Map", rest is "util.Map", which contains a dot, so the id is
			// "java.util". For "java.util", rest is "util", so the id is the whole name. A name
			// without a dot gives an empty rest and keeps the whole name.
			String rest = StringUtils.substringAfter(name, ".");
			String  id;
			if (rest.contains(".")) {
				String part1 = StringUtils.substringBefore(name, ".");
				String part2 = StringUtils.substringBefore(rest, ".");
				id = part1 + "." + part2;		
			} else {
				id = name;
			}
			vCluster = 	graph.findOrCreateVertex(OntClass.CLUSTER, id);
			vCluster.setProperty(VertexProperty.SOURCEFILEEXISTS, "false");
		}
		return vCluster;
	}

	
	/**
	 * The cluster is resolved in priority order: the vertex's existing cluster, then a
	 * source-available class path, then the scope implied by the base-name prefix.
	 */
	protected Vertex findCluster(String classPath, Graph graphGlobal, Vertex v) {
		
		String baseName = v.getBaseName();
		
		Vertex vCluster =  v.getFirstVertex(OntProperty.CONTAINED_BY, OntClass.CLUSTER);
		Vertex vClusterTarget;
		if (vCluster != null) {
			// The existing cluster is matched or copied into the global graph, so vertices from
			// several local graphs share one cluster vertex.
			vClusterTarget = graphGlobal.findOrCreateVertex(vCluster);
		} else {
			if (getClassCatalog().isSourceAvailable(classPath)) {
				vClusterTarget = getClusterVertex(classPath, graphGlobal, SourceScope.INTERNAL);
			} else {
				
				SourceScope ss;
				// Only names starting with "javax." or "java.lang" count as external. Every other
				// name, including other "java." packages, is treated as internal.
				if (baseName.startsWith("javax.")) {
					ss = SourceScope.EXTERNAL;
				} else if (baseName.startsWith("javax.")) {
					ss = SourceScope.EXTERNAL;
				} else if (baseName.startsWith("java.lang")) {
					ss = SourceScope.EXTERNAL;
				} else {
					ss = SourceScope.INTERNAL;
				}
				
				
				// substringBeforeLast returns the whole string when there is no dot. Example:
				// "java.lang.String.length" gives "java.lang.String", which the external path then
				// shortens to "java.lang".
				String cluster = StringUtils.substringBeforeLast(baseName, ".");
				if (ss == SourceScope.INTERNAL) {
					
					vClusterTarget = getClusterVertex(cluster, graphGlobal, SourceScope.INTERNAL);
				} else {

					vClusterTarget = getClusterVertex(cluster, graphGlobal, SourceScope.EXTERNAL);
				}
				
			}
		}
		return vClusterTarget;
	}

	/**
	 * Depth-first walk over inverse edges. It tracks visited edges rather than vertices, so a
	 * vertex reachable by two edges is entered twice. The walk still stops on cycles, because each
	 * edge is followed once.
	 */
	protected void walkAndCollapseOverwritePattern4(Vertex v, Set<Vertex> dropList, HashSet<Edge> visited) {

		if (v.getType() == OntClass.TRANSFERPOINT) {
			// only drop transfer points of functions with side effects
			if(!isImutableFunction(v)) {
				 dropList.add(v);
			 }
		}
		for (Edge e : v.getInverseEdges()) {
			if (visited.contains(e) == false) {
				visited.add(e);
				walkAndCollapseOverwritePattern4(e.getTargetVertex(), dropList, visited);
			}
		}
	}
	
	
	/**
	 * Based upon the base name of the vertex, identify Functions which generate no side effect.
	 * 
	 * @param v  The vertex to examine
	 * @return  True if the function is considered to be side effect free
	 */
	protected boolean isImutableFunction(Vertex v) {
		
		// Uses a substring match on the base name: only names containing the println call shown
		// count as side-effecting. For example, "java.lang.System.out.println(String)" returns
		// false, while every other name returns true.
		String name =  v.getBaseName();
		if (name.contains("java.lang.System.out.println")) {
			return false;
		}
		return true;
	}

	/**
	 * Removes a computational directive calculated by a source and referencing a target
	 * when the source already overwrites that target.
	 * 
	 * @param v
	 * @param ccChanged
	 */
	protected void collapseOverwritePattern1(Vertex v, ContentContainer<Boolean> ccChanged) {
		
		// Cluster containment edges are removed before counting, so cluster membership does not
		// block the single-in single-out match.
		Set<Edge> forwardEdges = v.getForwardEdges();
		Set<Edge> inverseEdges = v.getInverseEdges();
		removeClusterEdges(inverseEdges);
		
		if (forwardEdges.size() == 1 && inverseEdges.size() == 1) {
			Edge forwardEdge = forwardEdges.iterator().next();
			Edge inverseEdge = inverseEdges.iterator().next();
			OntProperty forwardEdgeType = forwardEdge.getEdgeType();
			OntProperty inverseEdgeType = inverseEdge.getEdgeType();
			
			if (forwardEdgeType == OntProperty.REFERENCES && inverseEdgeType == OntProperty.CALCULATED_BY) {
				Vertex vSource = inverseEdge.getTargetVertex();
				Vertex vTarget = forwardEdge.getTargetVertex();

				// Only the source's first OVERWRITES edge is checked. Example: directive D is
				// calculated by S and references T, and S overwrites T, so D adds nothing and is
				// deactivated.
				Edge eOverwrites = vSource.getFirstEdge(OntProperty.OVERWRITES);
				if (eOverwrites != null && eOverwrites.getTargetVertex() == vTarget) {
					v.deactivate();
					ccChanged.setValue(true);
				}
			}		
		}		
	}
	
	
	protected void collapseOverwritePattern5(Vertex v, OntClass occTarget, ContentContainer<Boolean> ccChanged) {
		
		Set<Edge> forwardEdges = v.getForwardEdges();
		// Only the forward edge count is checked. Any number of non-cluster inverse edges is
		// accepted, including zero, in which case v is deactivated and nothing is moved.
		Set<Edge> inverseEdges = removeEdgesFromSet(v.getInverseEdges(), OntProperty.CONTAINED_BY, OntClass.CLUSTER);
		removeClusterEdges(inverseEdges);
		
		if (forwardEdges.size() == 1) {
			Edge forwardEdge = forwardEdges.iterator().next();
			Vertex vTarget = forwardEdge.getTargetVertex();
			// The forward edge itself is not copied to vTarget; only the incoming edges are moved
			// there before v is deactivated.
			if (forwardEdge.getTargetType() == occTarget) {
				for (Edge eIncoming : inverseEdges) {
					vTarget.addEdge(eIncoming);			
				}
				v.deactivate();
				ccChanged.setValue(true);
			}
		}	
	}
	
	
	

	protected void collapseOverwritePattern2(Vertex v, ContentContainer<Boolean> ccChanged) {
		
		Set<Edge> inverseEdges = v.getInverseEdges();
		removeClusterEdges(inverseEdges);
		
		// Exactly two non-cluster inverse edges are required, so the two calls to next below
		// cannot run past the end.
		if (inverseEdges.size() == 2) {
			Set<OntProperty> inverseEdgeTypes =  new HashSet<>();

			Iterator<Edge> iterator = inverseEdges.iterator();
			Edge e1 = iterator.next();
			inverseEdgeTypes.add(e1.getEdgeType());
			Edge e2 = iterator.next();
			inverseEdgeTypes.add(e2.getEdgeType());
					
			// check pattern match
			if (inverseEdgeTypes.contains(OntProperty.OVERWRITEN_BY) && inverseEdgeTypes.contains(OntProperty.USED_BY)) {
				if (e1.getTargetVertex() == e2.getTargetVertex()) {
					
					
					// A vertex that both overwrites v and uses it keeps only the overwrite. The
					// use edge is deleted together with its inverse.
					v.deleteEdgeAndInverse(v.getFirstEdge(OntProperty.USED_BY));
					ccChanged.setValue(true);
				}
			}
		}
	}
	
	protected void collapseOverwritePattern3(Vertex v, OntProperty propIncoming, OntProperty propOutgoing, ContentContainer<Boolean> ccChanged) {
		
		Set<Edge> forwardEdges = v.getForwardEdges();
		Set<Edge> inverseEdges = v.getInverseEdges();
		removeClusterEdges(inverseEdges);
		
		// check for a single edge incoming and a sinlge edge outgoign
		if (forwardEdges.size() == 1 && inverseEdges.size() == 1) {
			Edge forwardEdge = forwardEdges.iterator().next();
			Edge inverseEdge = inverseEdges.iterator().next();
			OntProperty forwardEdgeType = forwardEdge.getEdgeType(); 
			OntProperty inverseEdgeType = inverseEdge.getEdgeType();
			
			// The incoming edge is stored from v's side, so it is compared with the inverse of
			// propIncoming. The new edge is then added from the source in the forward direction.
			if (forwardEdgeType == propOutgoing && inverseEdgeType == propIncoming.getInverse()) {
				Vertex vSource = inverseEdge.getTargetVertex();
				Vertex vTarget = forwardEdge.getTargetVertex();
				// Adding the bypass edge before deactivating v keeps the source-to-target path
				// connected.
				vSource.addEdge(propIncoming, vTarget);
				v.deactivate();
				ccChanged.setValue(true);
			}
		}
	}
	
	/**
	 * Unlike removeEdgesFromSet, this edits the given set in place. Matches are gathered first and
	 * then removed in one step, so the set is not changed while it is being iterated.
	 */
	protected void removeClusterEdges(Set<Edge> inverseEdges) {
		Set<Edge> dropSet = new HashSet<>();
		for (Edge e : inverseEdges) {
			if (e.getEdgeType() == OntProperty.CONTAINED_BY) {
				if (e.getTargetType() == OntClass.CLUSTER) {
					dropSet.add(e);
				}
			}
		}
		inverseEdges.removeAll(dropSet);
	}

	/**
	 * Deactivates vertices that have no forward edges, except those of class occ and transfer
	 * targets. It repeats until a full pass deactivates nothing.
	 */
	protected void retainLeafs(Graph graph, OntClass occ) {
		
		ContentContainer<Boolean> ccChanged = new ContentContainer<>(false);
		do {
			ccChanged.setValue(false);
			Iterator<Vertex> iter = graph.getIterator();
			while (iter.hasNext()) {
				Vertex v = iter.next();
				if (v.getType() != occ && v.getType() != OntClass.TRANSFERTARGET) {
					if (v.getForwardEdges().size() == 0) {
						v.deactivate();
						ccChanged.setValue(true);
					}
				}
			}
		} while (ccChanged.getValue() == true);
	}

	/**
	 * Deletes every edge whose target is its own source vertex, together with the inverse of that
	 * edge.
	 */
	protected void removeSelfEdges(Graph graph) {
		Iterator<Vertex> iter = graph.getIterator();
		while (iter.hasNext()) {
			Vertex v = iter.next();
			for (Edge e : v.getEdges()) {
				if (e.getTargetVertex() == v) {
					v.deleteEdgeAndInverse(e);
				}
			}
		}		
	}
	
	
	protected void saveResults(ITaskSupport support, Graph graph, String targetRdf, String targetGraphml) throws IOException {
		
		
		// Both writers come from the task support and are closed by try-with-resources even if
		// building the output throws.
		try (PrintWriter outRdf = support.getSupplementalPrintWriter(targetRdf);
				PrintWriter outGraphml = support.getSupplementalPrintWriter(targetGraphml)) {

			GraphFilter filter = new GraphFilterDefault();
			// FULL_NAME view mode labels vertices by full name in the GraphML output.
			filter.setViewMode(ViewMode.FULL_NAME);
			GraphmlUtils.buildGraphmlForwardFromGraph(graph, outGraphml, filter);
			graph.toRDF(outRdf);
			support.flushAndClose(outRdf);
			support.flushAndClose(outGraphml);
		}
	}



	/**
	 * Depth-first copy along the listed forward properties from a local graph into the global
	 * graph. Each reached vertex is matched or created through findOrCreateVertex, linked by the
	 * same property, and placed in vCluster. Visited edges stop repeats and cycles.
	 */
	protected void walkAndCopyForwardDependents(Vertex vSinglePrev, Vertex vGlobalPrev, Vertex vCluster, HashSet<Edge> visited) {

		Graph globalGraph = vGlobalPrev.getOwnerGraph();
		for (Edge eSingle : vSinglePrev.getEdgeList(OntProperty.CONTAINS, OntProperty.USES, OntProperty.OVERWRITES, OntProperty.CALCULATES, OntProperty.PRODUCES, OntProperty.REFERENCES, OntProperty.CALLS)) {
			if (visited.contains(eSingle) == false) {
				visited.add(eSingle);
			
				Vertex vSingleNext = eSingle.getTargetVertex();
				Vertex vGlobalNext = globalGraph.findOrCreateVertex(vSingleNext);
				vGlobalPrev.addEdge(eSingle.getEdgeType(), vGlobalNext);
				
				Vertex vGlobalCluster;
				if (vGlobalNext.getType() == OntClass.TRANSFERTARGET) {
					vGlobalCluster = vCluster;
				} else {
					vGlobalCluster = vCluster;
				}
				
				// A missing cluster is only logged; the edge and the recursion still proceed.
				if (vGlobalCluster != null) {
					vGlobalCluster.addEdge(OntProperty.CONTAINS, vGlobalNext);
				} else {
					CoreLogger.showError("Unable to find Cluster 1",vSingleNext.getBaseName());
				}

				walkAndCopyForwardDependents(vSingleNext, vGlobalNext, vCluster, visited);
				
			}
		}
	}
		
	
	/**
	 * Given a local graph of functions and external functions and a global graph.
	 * 
	 * Walk the graph to find all upsteam nodes.
	 * 
	 * @param vSinglePrev
	 * @param vGlobalPrev
	 * @param vCluster
	 * @param visited
	 */
	protected void walkAndCopyInverseDependents(Vertex vSinglePrev, Vertex vGlobalPrev, Vertex vCluster, HashSet<Edge> visited) {
		
		// Each direct upstream neighbour of vSinglePrev is copied through the listed inverse
		// properties. From that neighbour the walk continues through walkAndCopyForwardDependents,
		// so further steps follow forward edges only.
		Graph globalGraph = vGlobalPrev.getOwnerGraph();
		
		for (Edge eSingle : vSinglePrev.getEdgeList(OntProperty.CONTAINED_BY, OntProperty.USED_BY, OntProperty.OVERWRITEN_BY, OntProperty.CALCULATED_BY, OntProperty.PRODUCED_BY, OntProperty.REFERENCED_BY, OntProperty.CALLED_BY)) {
			if (visited.contains(eSingle) == false) {
				visited.add(eSingle);
				
				Vertex vSingleNext = eSingle.getTargetVertex();
				Vertex vGlobalNext = globalGraph.findOrCreateVertex(vSingleNext);
				
	
				
				// When the local edge maps to the same global vertex, no self-edge or cluster link
				// is added. The forward walk still continues from that vertex.
				if (vGlobalPrev.equals(vGlobalNext) == false) {
					
					vGlobalPrev.addEdge(eSingle.getEdgeType(), vGlobalNext);

					if (vCluster != null) {					
						vCluster.addEdge(OntProperty.CONTAINS, vGlobalNext);
					} else {
						CoreLogger.showError("Unable to find Cluster 2",vSingleNext.getBaseName());
					}
				}	
				 
				walkAndCopyForwardDependents(vSingleNext, vGlobalNext, vCluster, visited);
			}
		}
	}

	/**
	 * Registers each transfer target as a declaration with its parameters by position. It then
	 * adds one call-parameter map for each transfer point linked to it by CALLED_BY, and finally
	 * lets the mapper join them.
	 */
	protected void mapCallParameters(Graph graphGlobal, ITaskSupport support) {
		MethodMapper methodMapper = new MethodMapper();
		
		for (Vertex v : graphGlobal.getVertexList(OntClass.TRANSFERTARGET)) {
			MethodParms mp = methodMapper.addDeclaration(v);
			SortedMap<Integer, Vertex> declarationParams = mp.addDeclarationParameterMap();
			captureParameters(v, declarationParams);

			
			for (Edge e : v.getEdges(OntProperty.CALLED_BY, OntClass.TRANSFERPOINT)) {
				Vertex vTP = e.getTargetVertex();
				SortedMap<Integer, Vertex> callParams = mp.addCallingParameterMap();
				captureParameters(vTP, callParams);
			}
		}
		
		for (Vertex v : graphGlobal.getVertexList(OntClass.TRANSFERPOINT)) {
			SortedMap<Integer, Vertex> mapCallParameters = new TreeMap<>();
			captureParameters(v, mapCallParameters);
		}
		
		methodMapper.join(support);
	}

	/**
	 * Payload vertices are keyed by their POSITION property, and the sorted map orders them.
	 * Example: payloads at positions 2 and 1 give {1, 2}. Positions of zero or below are logged
	 * and skipped, and a repeated position replaces the earlier entry.
	 */
	protected void captureParameters(Vertex v, SortedMap<Integer, Vertex> declarationParams) {
		for (Edge e : v.getEdges(OntProperty.CONTAINS, OntClass.PAYLOAD)) {
			Vertex vPayload = e.getTargetVertex();
			Integer pos =  vPayload.getIntegerProperty(VertexProperty.POSITION);
			if (pos > 0) {
				declarationParams.put(pos, vPayload);
			} else {
				CoreLogger.showError("Illegal Postion", v.getBaseName());
			}
		}
	}

	/**
	 * Adds v and every vertex reachable through CALLED_BY edges to activeSet. The visited edge set
	 * stops recursion on cycles.
	 */
	protected void captureDependents(Vertex v, Set<Vertex> activeSet, Set<Edge> visited) throws IOException {
		
		// track visited vertex
		activeSet.add(v);
		
		// trace the possible functions that might line relied upon.
		
		for (Edge e : v.getEdgeList(OntProperty.CALLED_BY)) {
			if (visited.contains(e) == false) {
				visited.add(e);
				captureDependents(e.getTargetVertex(), activeSet, visited);
			}
		}
		
	}

	
	/**
	 * From each of the transfer points now link the associated transfer target
	 * 
	 * @param v
	 * @param vInitial
	 * @param vSetTP
	 * @param visited
	 */
	protected void walkAndFindForwardDependents(Vertex v, Vertex vInitial, Set<Vertex> vSetTP, HashSet<Edge> visited) {

		// Each time the walk reaches a vertex in vSetTP, vInitial gets a CALLS edge to that
		// vertex's counterpart in vInitial's own graph.
		if (vSetTP.contains(v)) {
			vInitial.addEdge(OntProperty.CALLS, vInitial.getOwnerGraph().findVertex(v));
		}
		
		// The walk follows sequence successors, both branch outcomes and calls. Visited edges stop
		// loops in the control flow.
		for (Edge e : v.getEdgeList(OntProperty.NEXT_IN_SEQUENCE, OntProperty.NEXT_IN_SEQUENCE_IF_TRUE, OntProperty.NEXT_IN_SEQUENCE_IF_FALSE, OntProperty.CALLS)) {
			if (visited.contains(e) == false) {
				visited.add(e);
				walkAndFindForwardDependents(e.getTargetVertex(), vInitial, vSetTP, visited);
			}
		}
		
	}

	
	/**
	 * This function will step catalog the inverse dependencies
	 * for a given function and also lay the link the given 
	 * 
	 * @param v
	 * @param vInitial
	 * @param visited
	 */
	protected void walkAndFindInverseDependents(Vertex v, Vertex vInitial, HashSet<Edge> visited) {

		// On reaching a transfer target, it is copied into vInitial's graph and added to
		// vInitial's cluster. This happens even when the copy is vInitial itself.
		if (v.getType() == OntClass.TRANSFERTARGET) {
			Graph graph = vInitial.getOwnerGraph();
			Vertex vGlobal = graph.findOrCreateVertex(v);
			Vertex vGlobalCluster = vInitial.getFirstVertex(OntProperty.CONTAINED_BY, OntClass.CLUSTER);
			vGlobalCluster.addEdge(OntProperty.CONTAINS, vGlobal);

			
			// only create for distinct vertexes
			if (vInitial.equals(vGlobal) == false) {
				
				vInitial.addEdge(OntProperty.CALLED_BY, vGlobal);
				
				
				// bridge over the TP required
				Vertex vCall = v.getFirstVertex(OntProperty.CALLED_BY, OntClass.TRANSFERPOINT);
				// A target with no calling transfer point ends the walk here, and the predecessor
				// edges below are not followed.
				if(vCall == null) {
					return;
				}
				
				Vertex vGlobalCall = graph.findOrCreateVertex(vCall);
				vGlobal.addEdge(OntProperty.CALLED_BY, vGlobalCall);
				vGlobalCluster.addEdge(OntProperty.CONTAINS, vGlobalCall);
				// The recursion restarts with the global call vertex as the new origin, so later
				// upstream targets are linked to that call rather than to the first vInitial.
				walkAndFindInverseDependents(vCall, vGlobalCall, visited);
			}
		}
		
		// The walk then moves backward through sequence predecessors of both branch outcomes and
		// through CALLED_BY edges, sharing the visited edge set.
		for (Edge e : v.getEdgeList(OntProperty.PREVIOUS_IN_SEQUENCE, OntProperty.PREV_IN_SEQUENCE_IF_TRUE, OntProperty.PREV_IN_SEQUENCE_IF_FALSE, OntProperty.CALLED_BY)) {
			if (visited.contains(e) == false) {
				visited.add(e);				
				walkAndFindInverseDependents(e.getTargetVertex(), vInitial, visited);
			}
		}

	}

}
