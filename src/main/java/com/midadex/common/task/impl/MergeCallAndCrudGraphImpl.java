package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.graphml.GraphFilter;
import com.midadex.framework.graphml.GraphFilterDefault;
import com.midadex.framework.graphml.GraphmlUtils;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.io.PrintWriter;

/**
 * purpose<br>
 * merge the CRUD diagram and the calls diagram into a single graph <br>
 * <ul>
 * <li> get the path transfer graph</li>
 * <li> get the RDF graph</li>
 * <li>
 * Read edges are replaced by an EXECUTES edge</li>
 * <li>
 * Created, updated and deleted edges are replaced by a compose edge (K->Q1 become
 * Q1->Compose->K)</li>
 * </ul>
 *
 */
public class MergeCallAndCrudGraphImpl implements CoreConstants, IStandaloneTask
{
  /**
   * Checks if is run once.
   *
   * @return true, if is run once
   */
  @Override
  public boolean isRunOnce()
  {
    return false;
  }

  /**
   * Checks if is always execute.
   *
   * @return true, if is always execute
   */
  @Override
  public boolean isAlwaysExecute()
  {
    return false;
  }

  /**
   * Execute.
   *
   * @param support the support
   * @return the task status
   * @throws Exception the exception
   */
  @Override
  public TaskStatus execute(final ITaskSupport support) throws Exception
  {
    final Graph graphCall = support.getSource().loadAsGraph("calls", support.getSupplementalFileInputStream("source-path"));
    final Graph graphCrud = support.getSource().loadAsGraph("crud", support.getSupplementalFileInputStream("source-rdf"));

    final Graph graphMerged = support.getLocalGraph("merge");

    // The call graph is imported before the CRUD graph, so both sets of vertices share one merged
    // graph.
    graphMerged.importGraph(graphCall);
    graphMerged.importGraph(graphCrud);

    // Only COMPOUNDTYPE vertices are rewritten; all other vertices and edges pass through
    // unchanged.
    for (final Vertex v : graphMerged.getVertexList(OntClass.COMPOUNDTYPE))
    {

      for (final Edge e : v.getEdgeList(new OntProperty[] {
          OntProperty.READ_BY
      }))
      {
        final Vertex vTarget = e.getTargetVertex();
        // Direction is kept: K READ_BY Q1 becomes K EXECUTES Q1. The original edge and its inverse
        // are then deleted.
        v.addEdge(OntProperty.EXECUTES, vTarget);
        v.deleteEdgeAndInverse(e);
      }

      for (final Edge e : v.getEdgeList(new OntProperty[] {
          OntProperty.CREATED_BY, OntProperty.UPDATED_BY, OntProperty.DELETED_BY
      }))
      {
        // Direction is reversed: K CREATED_BY Q1 becomes Q1 COMPOSES K. UPDATED_BY and DELETED_BY
        // are handled the same way.
        final Vertex vSource = e.getTargetVertex();
        vSource.addEdge(OntProperty.COMPOSES, v);
        v.deleteEdgeAndInverse(e);
      }
    }
    // Graphml goes to the main output and RDF to target-rdf; both are written from the same merged
    // graph.
    final PrintWriter out = support.getPrintWriter();
    final GraphFilter filter = new GraphFilterDefault();
    GraphmlUtils.buildGraphmlForwardFromGraph(graphMerged, out, filter);

    final PrintWriter outRdf = support.getSupplementalPrintWriter("target-rdf");
    graphMerged.toRDF(outRdf);
    
    return new TaskStatus();
  }

}
