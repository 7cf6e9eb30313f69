package com.midadex.common.vertex;

import com.midadex.framework.constants.OntClass;
import com.midadex.framework.utilities.TimingUtilities;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.factory.GraphContainer;
import com.midadex.framework.vertex.factory.VertexFactory;
import com.midadex.framework.vertex.factory.VertexPersistence;
import com.midadex.framework.vertex.util.CompoundVertex;
import com.midadex.framework.vertex.util.VertexWalkerGroupBased;

import java.util.Iterator;

/**
 * Class implementing clustering based on Group/Cluster IDs
 * It builds on a simple iterative walking.
 * If the Vertex is not already part of a group/cluster, a new ID, named 'Cluster_<n>' is created.
 * It sets this Id to the Vertex and from there iterates to adjacent Vertices.
 * If all Vertices attached to this start vertex are labeled, it records this cluster and returns to the iterator.
 */

public class GroupBasedClusterAnalyzer {
  
  private Graph _graphAnnotations = null;
  private Graph _graph = null;
  
  private VertexWalkerGroupBased _vertexWalker = null;
  
  /**
   * One in-memory annotation graph is shared by the walker across all clusters built by this
   * instance.
   */
  public GroupBasedClusterAnalyzer(final Graph graph) throws Exception {
    _graph = graph;
    _graphAnnotations = VertexFactory.getInstance().createGraph(VertexPersistence.MEMORY_BASED_VERTEX, "CLUSTER ANNOTATIONS");
    _vertexWalker = new VertexWalkerGroupBased(_graphAnnotations);
  }
  
  /**
   * Every vertex still without a group starts a new cluster. Vertices labelled by an earlier walk
   * are skipped. Numbering restarts at Cluster_1 on every call.
   */
  public void cluster(final String groupID) throws Exception {
    int count = 0;
    final TimingUtilities _tu = new TimingUtilities(false);
    int pos = 0;
    final Iterator<Vertex> iter = _graph.getIterator();
    while (iter.hasNext()){
      final Vertex vertex = iter.next();
      pos = 0;
      if (vertex.getGroup() == null) {
        count++;
        final String clusterName = "Cluster_" + count;
        this.process(vertex, count, _tu, pos, groupID, clusterName);
      }
    }
  }
  
  /**
   * Only vertices whose type is identical to the given class start a cluster. Numbering restarts
   * at Cluster_1 on every call.
   */
  public void cluster(final String groupID, final OntClass edge) throws Exception {
    int count = 0;
    final TimingUtilities _tu = new TimingUtilities(false);
    int pos = 0;
    final Iterator<Vertex> iter = _graph.getIterator();
    while (iter.hasNext()){
      final Vertex vertex = iter.next();
      if (vertex.getType() == edge) {
        pos = 0;
        if (vertex.getGroup() == null) {
          count++;
          final String clusterName = "Cluster_" + count;
          this.process(vertex, count, _tu, pos, groupID, clusterName);
        }
      }
    }
  }
  
  /**
   * Walks until the walker leaves no current vertex, then registers the cluster name under
   * groupID. Registration happens only after the walk completes.
   */
  private void process(final Vertex vertex, final int count, final TimingUtilities _tu, int pos, final String groupID, final String clusterName) throws Exception {
    final CompoundVertex compoundVertex = new CompoundVertex(vertex, _graphAnnotations);
    compoundVertex.setVertex(vertex);
    while (compoundVertex.getVertex() != null){
      pos++;
      
      // pos restarts at zero for each cluster, so progress is printed every 10000 vertices of a
      // single cluster.
      if (pos % 10000 == 0 ) {
        _tu.printElapsedTime(pos + " vertex pocessed");
      }
      
      // Labelling before advancing means the iterating loop in cluster() skips this vertex later.
      compoundVertex.getVertex().setGroup(clusterName);
      
      _vertexWalker.getNextVertex(compoundVertex);
    }
    GraphContainer.getInstance().addGraphToGroup(groupID, clusterName);
  }
  
}
