/*
 * Fills the graph named by vertex-field with COMPONENT vertices named x.0, x.1 and so on. Each
 * vertex gets a random number of CALLS edges to randomly picked names from the same range, and the
 * vertex and edge totals are logged.
 */
package com.midadex.common.task;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.factory.GraphContainer;

public class SetUpRandomClusterTestField implements IFrameworkGraphene, CoreConstants
{

  /**
   * With equal bounds getRandomRange always returns the bound, so each run builds exactly
   * 7,500,000 vertices.
   */
  int minVertex = 7500000;
  int maxVertex = 7500000;

  int minRelations = 0;
  int maxRelations = 10;

  /**
   * Parameters: vertex-field
   */
  public TaskStatus execute(final IAdapterInput source, final IAdapterOutput target, final IEnvironment parm)
    throws Exception
  {
    TaskStatus result = new TaskStatus();

    String fieldID = source.getParameterValue("vertex-field");
    Graph graph = GraphContainer.getInstance().getGraph(fieldID);

    int numVertex = getRandomRange(this.minVertex, this.maxVertex);
    long totalRelations = 0;
    for (int verteces = 0; verteces < numVertex; verteces++) {
      Vertex currVertex = graph.findOrCreateVertex(OntClass.COMPONENT, "x." + verteces);

      int numRelations = getRandomRange(this.minRelations, this.maxRelations);
      for (int relations = 0; relations < numRelations; relations++) {
        totalRelations++;
        // The index runs from 0 to numVertex − 1, so a target may be the source itself, repeat an
        // earlier pick, or name a vertex the outer loop has not reached yet.
        Vertex targetVertex = graph.findOrCreateVertex(OntClass.COMPONENT, "x." + getRandomRange(0, numVertex));
        currVertex.addEdge(OntProperty.CALLS, targetVertex);
      }
    }

    CoreLogger.println("Generated " + numVertex + " vertex and " + totalRelations + " Relations.");

    return result;
  }

  private int getRandomRange(int min, int max)
  {
    // Returns min plus the truncated product of Math.random and the range; with min 0 and max 10,
    // a draw of 0.999 gives 9.99 and then 9, so max itself never comes back.
    return min + (int) (Math.random() * (max - min));
  }
}
