/*
 * Narrows the global graph to what depends on transfer targets that the crypto knowledge base
 * lists as methods for the configured language, then saves the graph. The language comes from a
 * task parameter and is read back by the method lookup, so it must be set first. Dependents from
 * every matching target go into one shared set, which is applied to the graph before orphans are
 * removed.
 */
package com.midadex.common.task.impl;

import com.midadex.common.crypto.CryptoKnowledgeBase;
import com.midadex.common.patterns.PropagationPatterns;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;

/**
 * The Class IsolateDependenciesImpl.
 */
public class IsolateDependenciesImpl extends PropagationPatterns implements CoreConstants, IStandaloneTask
{

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception
	{
		this.setLanguage (support.getParameterValue("parameter-language")) ;
		CryptoKnowledgeBase ckb = CryptoKnowledgeBase.getInstance();
		ckb.confirmLoad(support) ;
		
		Graph graphGlobal = support.getOrCreateSupplementalGraph ("source-path", "global") ;
		SortedSet<String> setMethods = ckb.getAllMethods (this.getLanguage(), support) ;
		Set<Vertex> activeSet = new HashSet<>() ;
		for (Vertex v : graphGlobal.getVertexList (OntClass.TRANSFERTARGET)) // FindCryptoDependencies
		{
			// Only targets whose base name is in the language's method set start a capture.
			if (setMethods.contains (v.getBaseName()))
			{
				// activeSet is shared so results from all matching targets accumulate; the second
				// set is new for each target, so no state carries over between captures.
				captureDependents (v, activeSet, new HashSet<>()) ;
			}
		}
		retain (graphGlobal, activeSet) ;
		graphGlobal.removeOrphans () ;
		
		// Writes the narrowed graph to both the target-rdf and target-graphml outputs.
		saveResults (support, graphGlobal, "target-rdf", "target-graphml") ;
		return new TaskStatus() ;
	}
	
	@Override
	public boolean isRunOnce() { return false; 	}
	@Override
	public boolean isAlwaysExecute() { return false; 	}
}
