package com.midadex.common.task;

import com.midadex.common.vertex.RelationAbstractor;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.factory.GraphContainer;

/**
 * The Class AddSelectedIRelations.
 */
public class AddSelectedIRelations implements IFrameworkGraphene, CoreConstants {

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

    // Only CALLS and HOLDS relationships are handed to the abstractor, for the graph named by the
    // vertex-field parameter.
    RelationAbstractor abstractor = new RelationAbstractor(graph);
    abstractor.addSelectedRelationships(OntProperty.CALLS, OntProperty.HOLDS);

    // The status is a fresh one whatever the abstractor did; failures reach the caller only as
    // exceptions.
    return result;
  }
}
