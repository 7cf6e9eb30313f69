/*
 * Groups graph vertices into CONTAINER vertices named Cluster.0, Cluster.1 and so on. execute
 * visits each vertex that is neither a container nor already has a CONTAINED_BY edge. process puts
 * it in the container of the first edge target that has one, or in a new container if none does.
 * When targets sit in different containers, the first container is made to contain the others, so
 * clusters nest.
 */
package com.midadex.common.task;

import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.util.Iterator;

public class VertexClusterAnalysis
{

  private static final String CLUSTER_ID_PREFIX = "Cluster.";
  /**
   * Counts per instance starting from 0; getContainer uses the current value and then increments
   * it.
   */
  private long nextClusterId = 0;

  private Graph _graph = null;

  public VertexClusterAnalysis(final Graph graph)
  {
    this._graph = graph;
  }

  public void execute() throws Exception
  {
    Iterator<Vertex> iter = this._graph.getIterator();
    while (iter.hasNext()) {
      Vertex vertex = iter.next();


      /* Skip vertices already in a container and the containers themselves */
      if (vertex.getFirstEdge(OntProperty.CONTAINED_BY) != null) {
        continue;
      }
      if (vertex.getType().equals(OntClass.CONTAINER)) {
        continue;
      }

      process(vertex);
    }
  }

  private Vertex getContainer() throws Exception
  {
    Vertex result = this._graph.findOrCreateVertex(OntClass.CONTAINER, CLUSTER_ID_PREFIX + this.nextClusterId);
    this.nextClusterId++;
    return (result);
  }

  private void process(final Vertex vertex) throws Exception
  {
    Vertex container = null;

    Iterator<Edge> iter = vertex.getEdgeIterator();
    while (iter.hasNext()) {
      Edge edge = iter.next();
      Vertex target = edge.getTargetVertex();

      Edge targetRel = target.getFirstEdge(OntProperty.CONTAINED_BY);
      if (targetRel == null) {
        continue;
      }
      Vertex targetContainer = targetRel.getTargetVertex();
      /* target has a container */
      if ((container != null) && (container.equals(targetContainer) == false)) {
        boolean foundReverse = false;
        /* Detect circular containers */
        for (Edge containerRel : container.getEdges(OntProperty.CONTAINED_BY)) {
          if (containerRel.getTargetVertex().equals(targetContainer)) {
            foundReverse = true;
            break;
          }
        }
        if (!foundReverse) {
          container.addEdge(OntProperty.CONTAINS, targetContainer);
        }
      } else {
        container = targetContainer;
      }
    }

    // No target had a container, so the vertex starts a new cluster.
    if (container == null) {
      container = getContainer();
    }

    /* Assign this element to the container */

    container.addEdge(OntProperty.CONTAINS, vertex);
  }
}
