package com.midadex.common.task;

import com.midadex.common.vertex.GroupBasedClusterAnalyzer;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.factory.GraphContainer;

/**
 * The Class GenerateGroupBasedClusterAnalysis.
 */
public class GenerateGroupBasedClusterAnalysis implements IFrameworkGraphene, CoreConstants {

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

    String fieldID = source.getParameterValue("vertex-field");

    // get the associated graph
    Graph graph = GraphContainer.getInstance().getGraph(fieldID);

    // An unknown vertex field makes the task do nothing, without logging.
    if (graph != null) {
      String groupID = source.getParameterValue("vertex-field-group");

      GroupBasedClusterAnalyzer clusterAnalysis = new GroupBasedClusterAnalyzer(graph);
      // Same as the edge-based task, but clustering is called without an ontology class argument.
      clusterAnalysis.cluster(groupID);
    }

    return result;
  }
}
