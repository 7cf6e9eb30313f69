/*
 * Reads custom view names and a clustering method from the task parameters and records them as
 * vertices in the graph of the given vertex field. The first view name becomes the container of
 * all the others, each numbered by its place in the list. A clustering method vertex is created
 * only when a method is given.
 */
package com.midadex.common.vertex.task.views;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.support.VertexTask;

/**
 * <p>
 * Adds custom view vertices, the later ones contained in the first one, and an optional clustering method vertex.
 * </p>
 */

public class AddCustomBehaviour extends VertexTask implements IFrameworkGraphene, CoreConstants {
	private static final String CLUSTERING_METHOD = "clustering-method";
	private static final String CUSTOM_VIEWS = "custom-views";

	public TaskStatus execute(final IAdapterInput source, final IAdapterOutput target, final IEnvironment parm) throws Exception {
		TaskStatus result = new TaskStatus();
		Graph graph = getGraph(source.getParameterValue("vertex-field"));
		String[] views = source.getParameterValues(CUSTOM_VIEWS);
		if (views.length != 0) {
			Vertex level1 = graph.findOrCreateVertex(OntClass.CUSTOMVIEW, views[0]);
			// With views a, b, c the vertex a contains b at POSITION 1 and c at POSITION 2, while
			// a single view gets no edges; findOrCreateVertex makes a rerun reuse vertices of the
			// same name.
			for (int p = 1; p < views.length; p++) {
				Vertex level2 = graph.findOrCreateVertex(OntClass.CUSTOMVIEW, views[p]);
				level2.setProperty(VertexProperty.POSITION, Integer.toString(p));
				level1.addEdge(OntProperty.CONTAINS, level2);
			}
		}
		String method = source.getParameterValue(CLUSTERING_METHOD);
		if (method.length() != 0) {
			graph.findOrCreateVertex(OntClass.CLUSTERINGMETHOD, method);
		}
		return result;
	}

}
