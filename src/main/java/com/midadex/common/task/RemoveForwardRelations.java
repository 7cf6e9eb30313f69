/*
 * Looks up the graph registered under the vertex-field parameter in the GraphContainer singleton
 * and has a RelationAbstractor remove its forward relations, then returns a new TaskStatus with
 * nothing set on it.
 */
package com.midadex.common.task;

import com.midadex.common.vertex.RelationAbstractor;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.factory.GraphContainer;

public class RemoveForwardRelations implements IFrameworkGraphene, CoreConstants
{

  /**
   * Parameters: vertex-field
   */
  public TaskStatus execute(final IAdapterInput source, final IAdapterOutput target, final IEnvironment parm)
    throws Exception
  {
    TaskStatus result = new TaskStatus();

    String fieldID = source.getParameterValue("vertex-field");
    Graph graph = GraphContainer.getInstance().getGraph(fieldID);

    RelationAbstractor abstractor = new RelationAbstractor(graph);
    // The call returns nothing and the abstractor is dropped afterwards, so its only lasting
    // effect is on the graph held by the container.
    abstractor.removeForwardRelations();

    return result;
  }
}
