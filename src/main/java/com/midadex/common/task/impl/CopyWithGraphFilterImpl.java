/*
 * Filters files against a shared graph of module fragments. When the SingletonGraph is not yet
 * populated, the graph is loaded from the "source-rdf" supplemental file. If that load returns
 * null, a local graph named "filter" is used instead. Each file name is upper-cased and looked up
 * as a MODULEFRAGMENT vertex, and only a match passes the source stream to the target.
 */
package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.singleton.SingletonGraph;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

public class CopyWithGraphFilterImpl implements IStandaloneTask, CoreConstants {

	/**
	 * Obtained from getInstance, so every instance that holds it sees the graph loaded by
	 * whichever call populated it first.
	 */
	private final SingletonGraph singletonGraph= SingletonGraph.getInstance();

	@Override
	public TaskStatus execute(final ITaskSupport _support) throws Exception {

		TaskStatus result= new TaskStatus();

		if (singletonGraph.isPopulated() == false) {

			Graph graphMacros= _support.getSource().loadAsGraph("filter", _support.getSupplementalFileInputStream("source-rdf"));
			if (graphMacros != null) {
				singletonGraph.setGraph(graphMacros);
				_support.showStatus("Import Graph Loaded", graphMacros.getVertexList(OntClass.MODULEFRAGMENT).size());
			}
			else {
				singletonGraph.setGraph(_support.getLocalGraph("filter"));
				// The fallback graph is reported with a count of 0, whatever it actually contains.
				_support.showStatus("Import Graph NOT Loaded", 0);
			}

		}

		Graph graph= singletonGraph.getGraph();

		// The name is upper-cased before lookup, so "main.cbl" is searched as "MAIN.CBL".
		String fileName= _support.getFileName().toUpperCase();

		_support.showStatus("testing", fileName);
		// The status lines are emitted for every file, not only on load.
		_support.showStatus("Import Graph Loaded", graph.getVertexList(OntClass.MODULEFRAGMENT).size());

		Vertex v= graph.findVertex(OntClass.MODULEFRAGMENT, fileName);

		if (v != null) {
			_support.showStatus("Vertex Found", v.getName());
			_support.getTarget().setStream(_support.getSource().getStream());
		}

		return result;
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
