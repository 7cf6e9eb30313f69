/*
 * Prunes the shared "global" graph to its constant values and saves the result. It first removes
 * edges from a vertex to itself, then keeps the leaf vertices of class VALUE, then applies the
 * inherited path reduction patterns. Self edges are gone before leaves are judged, and reduction
 * only sees the pruned graph.
 */
package com.midadex.common.task.impl;

import com.midadex.common.patterns.PropagationPatterns;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.vertex.Graph;

public class RemoveNonConstantsImpl extends PropagationPatterns implements CoreConstants, IStandaloneTask {

    @Override
    public TaskStatus execute(ITaskSupport support) throws Exception {

        // The language must be set before the inherited pattern methods run.
        setLanguage(support.getParameterValue("parameter-language"));

        Graph graph = support.getOrCreateSupplementalGraph("source-path", "global");

        removeSelfEdges(graph);
        retainLeafs(graph, OntClass.VALUE);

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
