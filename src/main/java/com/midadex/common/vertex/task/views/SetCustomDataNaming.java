package com.midadex.common.vertex.task.views;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.environment.ClientSettings;
import com.midadex.framework.vertex.support.VertexTask;

/**
 * <p>
 * Registers a custom data naming: it is stored in a custom view vertex and in the client settings.
 * </p>
 */

public class SetCustomDataNaming extends VertexTask implements IFrameworkGraphene, CoreConstants {

	/**
	 * Stores the naming in a saved custom view vertex with a fixed name and in the client
	 * settings. Repeated runs reuse that vertex and overwrite its PATH. A naming not given changes
	 * nothing.
	 */
	public TaskStatus execute(final IAdapterInput source, final IAdapterOutput target, final IEnvironment parm) throws Exception {
		TaskStatus result = new TaskStatus();
		Graph graph = getGraph(source.getParameterValue("vertex-field"));
		String customNaming = source.getParameterValue("custom-naming");
		if (!customNaming.isEmpty()) {
			Vertex vertex = graph.findOrCreateVertex(OntClass.CUSTOMVIEW, "custom-naming-data");
			vertex.setProperty(VertexProperty.CATEGORY, "custom-naming-data");
			vertex.setProperty(VertexProperty.PATH, customNaming);
			ClientSettings.getInstance().setDataNaming(customNaming);
			vertex.save();
		}
		return result;

	}
}
