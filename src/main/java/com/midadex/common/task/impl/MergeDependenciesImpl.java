/*
 * Folds one file's call graph into a global graph of clusters. Each classifier named in this file
 * is linked into the cluster of every transfer target. Targets outside the file's classifiers are
 * imported along with their calling transfer points, which are placed in the file's own cluster.
 * The global graph lives in a field, so each later execute on the same instance adds to it. The
 * RDF and GraphML written at the end therefore cover every file processed so far.
 */
package com.midadex.common.task.impl;

import com.midadex.common.patterns.PropagationPatterns;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.enumeration.ViewMode;
import com.midadex.framework.graphml.GraphFilter;
import com.midadex.framework.graphml.GraphFilterDefault;
import com.midadex.framework.graphml.GraphmlUtils;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.ContentContainer;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * The Class MergeDependenciesImpl.
 */
public class MergeDependenciesImpl extends PropagationPatterns implements CoreConstants, IStandaloneTask
{

  /**
   * Starts empty and is filled with a local graph on the first execute, then reused by every later
   * execute on this instance.
   */
  final ContentContainer<Graph> ccGraphGlobal  = new ContentContainer<>(null);

  @Override
  public TaskStatus execute (ITaskSupport support) throws Exception
  {
    this.setLanguage (support.getParameterValue("parameter-language")) ;

    final Graph graph = support.getOrCreateSupplementalGraph ("source-path", "calls") ;

    // Only the first call creates the global graph; later calls keep adding to the same one.
    if (null == ccGraphGlobal.getValue()) { ccGraphGlobal.setValue(support.getLocalGraph("global")) ; }

    String fileDottedPath = support.getShortDottedFilePath();
    final Graph graphGlobal = ccGraphGlobal.getValue();
    // Grows with each classifier of this file. buildIntegratedView compares against every prefix
    // gathered so far.
    Set<String> prefixSet = new HashSet<>() ;
    
    // Matching uses contains, so a classifier whose base name holds the file's dotted path
    // anywhere is handled as part of this file.
    for (final Vertex vClassifier : graph.getVertexList(OntClass.CLASSIFIER))
    {
      // Only process Classifiers relative to this file
      //
      if (vClassifier.getBaseName().contains(fileDottedPath))
      {
        // Added before the inner loop, so targets inside the current classifier are already
        // excluded when buildIntegratedView runs.
        prefixSet.add(vClassifier.getBaseName()) ;
        final Vertex vGlobalClusterSource = findCluster(fileDottedPath, graphGlobal, vClassifier);

        for (final Vertex v : graph.getVertexList(OntClass.TRANSFERTARGET))
        {
          // Drops the last dotted segment to get the owning class path, e.g. "a.b.C.run" gives
          // "a.b.C"; a name with no dot gives an empty string.
          final String classPath = StringUtils.substringBeforeLast(v.getBaseName(), ".");
          final Vertex vGlobalClusterTarget = findCluster(classPath, graphGlobal, v);

          // The same global classifier vertex is added to the cluster of every target in the loop.
          final Vertex vGlobalClassifier = graphGlobal.findOrCreateVertex(vClassifier);
          vGlobalClusterTarget.addEdge(OntProperty.CONTAINS, vGlobalClassifier);
          buildIntegratedView(graphGlobal, prefixSet, vGlobalClusterSource, v, vGlobalClusterTarget);
        }
      }
    }

    // RDF goes to the primary output and GraphML to target-graphml, both holding the whole
    // accumulated global graph.
    final PrintWriter outRdf = support.getPrintWriter();
    final PrintWriter outGraphml = support.getSupplementalPrintWriter("target-graphml");
    final GraphFilter filter      = new GraphFilterDefault() ;
    filter.setViewMode (ViewMode.FULL_NAME) ;    
    GraphmlUtils.buildGraphmlForwardFromGraph(graphGlobal, outGraphml, filter) ;    
    graphGlobal.toRDF(outRdf);
    support.flushAndClose(outRdf);
    support.flushAndClose(outGraphml);

    return new TaskStatus();
  }

  /**
   * Imports target v when it starts with none of the prefixes, so targets inside this file's
   * classifiers are skipped. Each calling transfer point is imported, linked to the target with
   * CALLS, and placed in the source cluster.
   */
  private void buildIntegratedView(final Graph graphGlobal, Set<String> prefixSet, final Vertex vGlobalClusterSource,
      final Vertex v, final Vertex vGlobalClusterTarget)
  {
    // With prefixSet {"a.b.C"}, a target "a.b.C.run" is skipped and "x.Y.go" is imported.
    if (prefixSet.stream().noneMatch(v.getBaseName()::startsWith))
    {
      final Vertex vGlobalTT = graphGlobal.importVertex(v, false);
      vGlobalClusterTarget.addEdge(OntProperty.CONTAINS, vGlobalTT);

      // Only callers that are transfer points are copied, each pointing at the imported target
      // with CALLS.
      for (final Edge eTarget : v.getEdges(OntProperty.CALLED_BY, OntClass.TRANSFERPOINT))
      {
        final Vertex vTarget = eTarget.getTargetVertex();
        final Vertex vGlobalTP = graphGlobal.importVertex(vTarget, false);
        vGlobalTP.addEdge(OntProperty.CALLS, vGlobalTT);
        vGlobalClusterSource.addEdge(OntProperty.CONTAINS, vGlobalTP);
      }
    }
  }

  @Override
  public boolean isRunOnce()        { return false; }


  @Override
  public boolean isAlwaysExecute() { return false; }

}
