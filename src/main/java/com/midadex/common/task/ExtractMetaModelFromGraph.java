/*
 * Builds a meta-model graph from an instance graph. Each vertex is mapped by its type id and type
 * name to a vertex in the meta-model graph. Each of its edges adds an edge of the same edge type
 * from that meta-model vertex to the one for the edge's target type. The vertex-field and
 * meta-model-field parameters name the two graphs.
 */
package com.midadex.common.task;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.factory.GraphContainer;

import java.util.Iterator;

/**
 * The Class ExtractMetaModelFromGraph.
 */
public class ExtractMetaModelFromGraph implements IFrameworkGraphene, CoreConstants {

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
    String metaModelFieldID = source.getParameterValue("meta-model-field");

    // get the associated graph
    Graph graph = GraphContainer.getInstance().getGraph(fieldID);
    // The meta-model graph is found or created before the null check, so it is obtained even when
    // the source graph is missing.
    Graph metaModelGraph =
        GraphContainer.getInstance().findOrCreateExtendedMemoryGraph(metaModelFieldID);

    if (graph != null) {

      Iterator<Vertex> iter = graph.getIterator();

      Vertex vertex;

      long counter = 0;
      while (iter.hasNext()) {

        vertex = iter.next();

        String typeName = OntClass.getName(vertex.getType());

        Vertex vertexMetaModel = metaModelGraph.findOrCreateVertex(vertex.getType(), typeName);

        Iterator<Edge> relationIter = vertex.getEdgeIterator();
        while (relationIter.hasNext()) {
          Edge edge = relationIter.next();

          String targetTypeName = OntClass.getName(edge.getTargetType());

          Vertex targetMetaModel =
              metaModelGraph.findOrCreateVertex(edge.getTargetType(), targetTypeName);
          vertexMetaModel.addEdge(edge.getEdgeType(), targetMetaModel);

        }

        counter++;
        // Progress is logged after every 10000 vertices, e.g. at 10000 and 20000.
        if (counter % 10000 == 0) {
          CoreLogger.println(counter + " vertex are passed");
        }
      }

    } else {

      // The failure is only logged; the same fresh status is returned as on success.
      CoreLogger.fatal("Unable to access vertex field =\"" + fieldID + "\" !");
    }

    return result;
  }
}
