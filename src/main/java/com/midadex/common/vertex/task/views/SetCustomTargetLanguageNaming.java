/*
 * Records a custom target language naming in the graph of the given vertex field and in the client
 * settings singleton. The naming is kept in one custom view vertex with a fixed name. Its PATH
 * holds the naming and its NAME holds the vertex field the naming refers to, and the vertex is
 * saved after both are set.
 */
package com.midadex.common.vertex.task.views;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.environment.ClientSettings;
import com.midadex.framework.vertex.support.VertexTask;

/**
 * <p>
 * Registers a custom target language naming together with the vertex field it refers to; without a given
 * reference field the current vertex field is used.
 * </p>
 */

public class SetCustomTargetLanguageNaming extends VertexTask implements IFrameworkGraphene, CoreConstants {

	public TaskStatus execute(final IAdapterInput source, final IAdapterOutput target, final IEnvironment parm) throws Exception {
		TaskStatus result = new TaskStatus();
		Graph graph = getGraph(source.getParameterValue("vertex-field"));
		String customNaming = source.getParameterValue("custom-naming");
		String referenceFieldName = source.getParameterValue("vertex-field-naming");
		// Nothing is stored when the naming is empty or no graph exists for the field.
		if (!customNaming.isEmpty() && graph != null) {
			// Without a reference field, this graph's own field ID is used and the fallback is
			// logged as an error.
			if (referenceFieldName.isEmpty()) {
				referenceFieldName = graph.getFieldID();
				CoreLogger.error("SetCustomTargetLanguageNaming/No naming vertex field specified, using : " + referenceFieldName);
			}
			Vertex vertex = graph.findOrCreateVertex(OntClass.CUSTOMVIEW, "custom-naming-target-language");
			vertex.setProperty(VertexProperty.CATEGORY, "custom-naming-target-language");
			vertex.setProperty(VertexProperty.PATH, customNaming);
			vertex.setProperty(VertexProperty.NAME, referenceFieldName);
			ClientSettings.getInstance().setTargetLanguageNaming(customNaming);
			vertex.save();
		}
		return result;

	}
}
