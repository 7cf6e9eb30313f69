/*
 * Loads vertex content from the input stream into the graph named by vertex-field through
 * VertexLoader. Before that, it logs through CoreLogger.fatal that the task is no longer supported
 * and that VertexDeserializer2 replaces it.
 */
package com.midadex.common.task;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.factory.GraphContainer;
import com.midadex.framework.vertex.persistence.rdf.VertexLoader;

public class VertexDeserializer implements IFrameworkGraphene, CoreConstants
{
  public TaskStatus execute(final IAdapterInput source, final IAdapterOutput target, final IEnvironment parm)
    throws Exception
  {
    TaskStatus result = new TaskStatus();

    CoreLogger.fatal("VertexDeserializer/This task is no longer supported, please use VertexDeserializer2");

    String fieldID = source.getParameterValue("vertex-field");
    Graph graph = GraphContainer.getInstance().getGraph(fieldID);
    // A missing graph is only logged as a warning, and the task still returns its status.
    if (graph != null) {

      VertexLoader vertexLoader = new VertexLoader(graph);

      CoreLogger.info("VerrtexDeserializer/loading file : " + source.getFullPath());

      // Content comes from the source stream; getFullPath appears only in the log line above.
      vertexLoader.loadContent(source.getStream());
    } else {
      CoreLogger.warning("vertex field =\"" + fieldID + "\" does not exist!");
    }

    return result;
  }
}
