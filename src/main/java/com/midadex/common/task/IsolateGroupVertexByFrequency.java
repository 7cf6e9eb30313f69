package com.midadex.common.task;

import com.midadex.common.vertex.VertexIsolation;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.factory.GraphContainer;

import java.io.PrintWriter;

/**
 * The Class IsolateGroupVertexByFrequency.
 */
public class IsolateGroupVertexByFrequency implements IFrameworkGraphene, CoreConstants {

  // parameter name and report base name
  private static final String THRESHOLD = "threshold";
  private static final String REPORTS = "reports";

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

    // get the group name
    String groupID = source.getParameterValue("vertex-field-group");

    // An unknown group is skipped silently.
    if (GraphContainer.getInstance().existsGraphGroup(groupID)) {

      // get the vertex graphs
      Graph[] graphs = GraphContainer.getInstance().getGraphGroup(groupID);

      int i = 0;
      for (Graph graph : graphs) {

        // Each graph gets a fresh isolator and its own report writer, numbered by the graph's
        // position in the group.
        VertexIsolation isolator = new VertexIsolation();

        PrintWriter out = target.getPrintWriter(REPORTS + i);

        isolator.isolateMostFrequent(graph, threshold, out);

        i++;
      }
    }

    return result;
  }

}
