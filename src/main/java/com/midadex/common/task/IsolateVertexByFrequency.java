package com.midadex.common.task;

import com.midadex.common.vertex.VertexIsolation;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.factory.GraphContainer;

import java.io.PrintWriter;

/**
 * The Class IsolateVertexByFrequency.
 */
public class IsolateVertexByFrequency implements IFrameworkGraphene, CoreConstants {

  // parameter name
  private static final String THRESHOLD = "threshold";

  /**
   * The execute method of this task.
   * 
   * @param source the source adapter
   * @param target The (result-)sink adapter
   * @param parm The task parameter
   * @throws Exception Common exception type
   */
  @Override
  public TaskStatus execute(IAdapterInput source, IAdapterOutput target, IEnvironment parm)
      throws Exception {

    TaskStatus result = new TaskStatus();

    // get the threshold
    int threshold = Integer.parseInt(source.getParameterValue(THRESHOLD));

    // get the associated graph
    String fieldID = source.getParameterValue("vertex-field");

    Graph graph = GraphContainer.getInstance().getGraph(fieldID);

    if (graph != null) { // found the field

      VertexIsolation isolator = new VertexIsolation();

      PrintWriter out = target.getPrintWriter();

      isolator.isolateMostFrequent(graph, threshold, out);

    } else {

      // A missing field is logged as fatal, but the returned status is still a fresh one.
      CoreLogger.fatal("Unable to access vertex field =\"" + fieldID + "\" !");
    }
    return result;
  }
}
