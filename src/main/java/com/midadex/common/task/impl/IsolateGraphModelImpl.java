package com.midadex.common.task.impl;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.config.TreeResolverConfig;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.enumeration.DisplayType;
import com.midadex.framework.enumeration.ViewMode;
import com.midadex.framework.graphml.GraphFilter;
import com.midadex.framework.graphml.GraphFilterDefault;
import com.midadex.framework.graphml.GraphmlUtils;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

/**
 * Why? Purpose
 * <ul>
 * <li> Now that we have everything aggregated in a single
 * .rdf/.graphml file, we often are trying to see the interaction
 *  between two nodes (Transfer Points)
 *  </li>
 * <li> Walk the tree, starting at 1 or more nodes, until we reach a dead end
 * </li>
 * </ul>
 * Intended Input:
 * <ul>
 * <li>reference to a Vertex: source-path object file location</li>
 * <li>parameter, Regular expression to select the node(s)</li>
 * </ul>
 * Intended Output: A *.graphml file containing the filtered elements only
 * <ul>
 * <li>Filtered Graph: target-graphml</li>
 * <li>Filtered .rdf file: target-rdf</li>
 * </ul>
 *
 */
public class IsolateGraphModelImpl implements CoreConstants, IStandaloneTask
{
  final TreeResolverConfig trc   = new TreeResolverConfig (DisplayType.PROGRAM_TEXT) ;

  /**
   * {@inheritDoc}
   */
  @Override
  public TaskStatus execute(final ITaskSupport support) throws Exception
  {
    // ******************************************************
    // Extract Filters
    //
    final String rootName = support.getParameterValue("parameter-filter").replace("\\\\", "\\") ;
    // rootName has each doubled backslash collapsed to one before use as a regular expression,
    // e.g. a parameter a\\.b becomes a\.b.
    final Graph graph = support.getOrCreateSupplementalGraph ("source-path", "calls") ;
    Set<Vertex> vRootSet = graph.findVertexFromRegEx (rootName) ;
    // With no vertex matching the expression, no output files are written; only a status message
    // is shown.
    if (!vRootSet.isEmpty())
    {
      // ******************************************************
      // Select Nodes To Keep
      //
      Set<Vertex> traceResults = new HashSet<Vertex>() ;
      // traceResults is shared by all roots, so the trace is the union of every root's forward and
      // inverse reach.
      for (Vertex vRoot : vRootSet)
      {
        // One visited set per root, shared by both walks. An edge already taken in either walk is
        // not followed again for this root.
        HashSet<Edge> visited = new HashSet<Edge>() ;
        walkAndTraceForward (vRoot, traceResults, visited) ;
        walkAndTraceInverse (vRoot, traceResults, visited) ;

      }
      Graph graphTrace = support.getLocalGraph("trace") ;
      for (Vertex v : traceResults)
      {
        // Only vertices are copied here. Edges are rebuilt in the next loop, once every traced
        // vertex exists in graphTrace.
        graphTrace.findOrCreateVertex(v) ;
      }
      support.showStatus("Traces Found", traceResults.size()) ;

      // Copy only edges whose both ends are in the trace. Edges leading to untraced vertices are
      // dropped.
      for (Vertex vTrace : graphTrace.getVertices())
      {
        final Vertex v = graph.findVertex(vTrace) ;
        // A traced vertex with no counterpart in the source graph keeps no edges.
        if (v!=null)
        {
          for (Edge e : v.getEdges())
          {
            final Vertex vTraceTarget = graphTrace.findVertex(e.getTargetVertex()) ;
            if (vTraceTarget != null)
            {
              vTrace.addEdge (e.getEdgeType(), vTraceTarget) ;
            }
          }
        }
      }
      // ******************************************************
      // Set Up Output
      //
      final PrintWriter outGraphml  = support.getSupplementalMirroredPrintWriter ("target-graphml") ;
      final PrintWriter outRdf      = support.getSupplementalMirroredPrintWriter ("target-rdf") ;
      
      final GraphFilter filter      = new GraphFilterDefault() ;
      filter.setViewMode (ViewMode.FULL_NAME) ;
      // ******************************************************
      // Write Output
      //
      GraphmlUtils.buildGraphmlForwardFromGraph(graphTrace, outGraphml, filter) ;
      
      graphTrace.toRDF(outRdf) ;
      // Both writers are closed before the graphs are removed.
      support.flushAndClose(outGraphml) ;
      support.flushAndClose(outRdf) ;      
      support.removeGraph(graph) ;
      support.removeGraph(graphTrace) ;
    }
    else
    {
      support.showStatus("No Matches Found", rootName) ;
    }
    support.removeGraph(graph) ;
    return new TaskStatus() ;
  }
  
  /**
   * Recursive depth-first walk along forward edges. Edges, not vertices, are marked, so each edge
   * is followed once and cycles end. A vertex may be added several times, but results is a set.
   * Recursion depth grows with path length.
   */
  private void walkAndTraceForward(Vertex v, Set<Vertex> results, HashSet<Edge> visited)
  {
    results.add(v) ;
    for (Edge e : v.getForwardEdges())
    {
      if (!visited.contains(e))
      {
        visited.add(e) ;
        walkAndTraceForward (e.getTargetVertex(), results, visited) ;
      }
    }
  }

  /**
   * Same walk as walkAndTraceForward, but along inverse edges.
   */
  private void walkAndTraceInverse (Vertex v, Set<Vertex> results, HashSet<Edge> visited)
  {
    results.add (v) ;
    for (Edge e : v.getInverseEdges())
    {
      if (!visited.contains(e))
      {
        visited.add(e) ;
        walkAndTraceInverse (e.getTargetVertex(), results, visited) ;
      }
    }
  }  
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isRunOnce()          { return false; }


  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isAlwaysExecute() { return false; }

}
