/*
 * Runs a validator class named in the task parameters against the graph of the given vertex field,
 * only while the environment is validating. The class name is first recorded as the PATH of a
 * custom view vertex. The class is then loaded and built through its no-argument constructor. If
 * it is a CustomVertexValidation, the graph is initialized and the validator writes rdf to an
 * output named after the field ID.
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
import com.midadex.framework.vertex.support.VertexTask;
import com.midadex.framework.vertex.validation.CustomVertexValidation;

/**
 * <p>
 * Allows to write an own class that validates the vertex field. The class is loaded by name and, when it is a
 * CustomVertexValidation, writes its result as rdf for the vertex field.
 * </p>
 */

public class SetCustomVertexValidation extends VertexTask implements IFrameworkGraphene, CoreConstants {

	public TaskStatus execute(final IAdapterInput source, final IAdapterOutput target, final IEnvironment parm) throws Exception {
		TaskStatus result = new TaskStatus();
		Graph graph = getGraph(source.getParameterValue("vertex-field"));
		if (graph != null && parm.isValidating()) {
			String clazzName = source.getParameterValue("validation");
			if (!clazzName.isEmpty()) {
				Vertex vertex = graph.findOrCreateVertex(OntClass.CUSTOMVIEW, "custom-vertex-validation");
				vertex.setProperty(VertexProperty.CATEGORY, "custom-vertex-validation");
				vertex.setProperty(VertexProperty.PATH, clazzName);

				// Any failure in loading, building or running the validator is logged and not
				// rethrown, so the task still returns its status, and the vertex properties set
				// above remain.
				try {
					Class<?> javaClass = Class.forName(clazzName);
					Object instance = javaClass.getDeclaredConstructor().newInstance();
					if (instance instanceof CustomVertexValidation) {
						CustomVertexValidation validator = (CustomVertexValidation) instance;
						graph.initalize();
						// For field ID "f1" the output is named "f1.rdf".
						validator.toRDF(target.getPrintWriter(graph.getFieldID() + ".rdf"));
						
					} else {
						CoreLogger.fatal(clazzName + " is not instance of IFramework");
					}
				} catch (Exception e) {
					CoreLogger.error(clazzName + " ERROR " + e.getMessage());
					CoreLogger.error(e);
				}
			}
		}
		return result;

	}
}
