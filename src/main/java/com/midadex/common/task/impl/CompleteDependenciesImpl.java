/*
 * Links the transfer targets and transfer points that belong to the current file's cluster. It
 * finds the CLUSTER vertex in the global graph that is named after the dotted file path. Its
 * contained members are sorted into transfer points and transfer targets by their global type, and
 * each is resolved to a vertex in the per-file "calls" graph. The task walks forwards from each
 * target and backwards from each point, then saves the global graph.
 */
package com.midadex.common.task.impl;

import com.midadex.common.patterns.PropagationPatterns;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.ContentContainer;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.util.HashSet;
import java.util.Set;

public class CompleteDependenciesImpl extends PropagationPatterns implements CoreConstants, IStandaloneTask {

	/**
	 * Caches the global graph across execute calls, so it is read from "source-rdf" only on the
	 * first call. It starts out holding null.
	 */
	final ContentContainer<Graph> ccGraphGlobal= new ContentContainer<>(null);
		
	@Override
	public TaskStatus execute(final ITaskSupport _support) throws Exception {
		
		setLanguage(_support.getParameterValue("parameter-language"));
		
		String dottedFilePath= _support.getShortDottedFilePath();
		Graph graph= _support.getOrCreateSupplementalGraph("source-path", "calls");

		if (ccGraphGlobal.getValue() == null) {
			ccGraphGlobal.setValue(_support.getOrCreateSupplementalGraph("source-rdf", "global"));
		}
		
		Graph graphGlobal= ccGraphGlobal.getValue();
						
		// Spaces in the dotted path are replaced by underscores, so "my file.src" is looked up as
		// "my_file.src".
		Vertex vGlobalCluster= graphGlobal.findVertex(OntClass.CLUSTER, dottedFilePath.replace(" ", "_"));
		if (vGlobalCluster != null) {
			
			Set<Vertex> vSetTT= new HashSet<Vertex>();
			Set<Vertex> vSetTP= new HashSet<Vertex>();
			
	    	for (Edge eGlobalMember : vGlobalCluster.getEdgeList(OntProperty.CONTAINS)) {
	    		
	    		Vertex vGlobalMember= eGlobalMember.getTargetVertex();
	    		// Members are matched in the local graph. A member missing there is reported and
	    		// skipped, and a found member of any other type is ignored.
	    		Vertex vMember= graph.findVertex(vGlobalMember);
	    		
	    		if (vMember != null) {

		    		if (vGlobalMember.getType() == OntClass.TRANSFERPOINT) {
		    			vSetTP.add(vMember);
		    		}
		    		else if (vGlobalMember.getType() == OntClass.TRANSFERTARGET) {
		    			vSetTT.add(vMember);
		    		}
	    			
	    		}
	    		else {
	    			_support.showError("Unable to find vertex in source graph", vGlobalMember.getName());
	    		}
	    	}

	    	// Link Transfer Targets after walking forwards
	    	for (Vertex vTT : vSetTT) {
	    		// Each local target is mapped back to its global vertex. Every walk gets the set
	    		// of transfer points and its own fresh visited set.
	    		Vertex vGlobalTT= graphGlobal.findVertex(vTT);
	    		walkAndFindForwardDependents(vTT, vGlobalTT, vSetTP, new HashSet<>());
	    	}
	    	
	    	// Link Transfer Points after walking backwards
	    	
	    	for (Vertex vTP : vSetTP) {
	    		Vertex vGlobalTP= graphGlobal.findVertex(vTP);
	    		walkAndFindInverseDependents(vTP, vGlobalTP, new HashSet<>());
	    	}
	    	
		}
		else {
			_support.showError("Unable to find Cluster 3", dottedFilePath);
		}

		// The global graph is saved even when the cluster was not found.
		saveResults(_support, graphGlobal, "target-rdf", "target-graphml");
		
		return new TaskStatus();
	}

	@Override
	public boolean isRunOnce() {
		return true;
	}

	@Override
	public boolean isAlwaysExecute() {
		return false;
	}
	

}
