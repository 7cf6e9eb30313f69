/*
 * Reduces the shared "global" graph to vertices that other vertices reach. It loads the knowledge
 * base and requests all methods for the current language. It then deactivates vertices with no
 * incoming edge, in repeated passes for as long as the previous pass deactivated any vertex. Path
 * reduction patterns run on the result, which is then saved.
 */
package com.midadex.common.task.impl;

import com.midadex.common.crypto.CryptoKnowledgeBase;
import com.midadex.common.patterns.PropagationPatterns;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.ContentContainer;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.util.Iterator;

public class RetainFilteredImpl extends PropagationPatterns implements CoreConstants, IStandaloneTask {

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {

		setLanguage(support.getParameterValue("parameter-language"));

		Graph graph = support.getOrCreateSupplementalGraph("source-path", "global");

		// TODO update class paths and parameter names using CKB
		CryptoKnowledgeBase ckb = CryptoKnowledgeBase.getInstance();
		// The knowledge base instance is shared, and it is confirmed as loaded before methods are
		// requested from it.
		ckb.confirmLoad(support);
		ckb.getAllMethods(getLanguage(), support);

		// walk tree and deactivate any nodes without inverse edges, repeating
		// until no further node changes

		ContentContainer<Boolean> ccChanged = new ContentContainer(false);
		do {
			// The flag is cleared at the start of each pass and set by any deactivation, so
			// another pass follows any pass that changed the graph.
			ccChanged.setValue(false);

			Iterator<Vertex> iter = graph.getIterator();
			while (iter.hasNext()) {
				Vertex v = iter.next();
				// deactivate vertex if it has no incoming edge
				if ( ! v.hasInverseEdge()) {
					v.deactivate();
					ccChanged.setValue(true);
				}
			}

		} while (ccChanged.getValue());

	

		// Reduction runs only after the deactivation passes end.
		applyPathReductionPatterns(graph);
		
	
		saveResults(support, graph, "target-rdf", "target-graphml");

        return new TaskStatus();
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
