/*
 * For each module vertex that has USES edges but no USED_BY edges, builds a new graph named after
 * the module. The graph holds every vertex reachable from the module through USES edges, together
 * with those edges. The graph is written as RDF to "<base name>.rdf" on the given output.
 * walkAndCluster recurses depth first and maps each source vertex to a cluster vertex by its type
 * and base name.
 */
package com.midadex.common.vertex.cluster;

import com.midadex.framework.constants.OntClass;
import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;
import com.midadex.framework.vertex.factory.VertexFactory;
import com.midadex.framework.vertex.factory.VertexPersistence;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Stack;

/**
 * Builds one cluster per unused module that uses others, following USES relations,
 * and writes each cluster as RDF.
 */

public class ClusterAnalyzer {
  
  private Graph _graph = null;
  
  public ClusterAnalyzer(final Graph graph) {
    _graph = graph;
  }
  
  public void cluster(final IAdapterOutput target) throws IOException, ClassNotFoundException {
    final Iterator<Vertex> iter = _graph.getIterator(OntClass.MODULE);
    while (iter.hasNext()){
      final Vertex vertex = iter.next();
      if (vertex.getEdges(OntProperty.USED_BY).length == 0 &&
          vertex.getEdges(OntProperty.USES).length != 0) {
        
        final Graph clusterField = VertexFactory.getInstance().createGraph(VertexPersistence.EXTENDED_MEMORY_BASED_VERTEX, vertex.getBaseName());
        walkAndCluster(vertex, clusterField, new Stack<Vertex>());
        
        final PrintWriter out = target.getPrintWriter(vertex.getBaseName() + ".rdf");
        clusterField.toRDF(out);
        // Each cluster gets its own writer, which is closed before the next module is handled.
        out.close();
        
      }
    }
  }
  
  private void walkAndCluster(final Vertex vertex, final Graph clusterField, final Stack<Vertex> stack) {
    
    // The stack is never popped, so it works as a visited set for the whole walk: each vertex is
    // expanded once and cycles end. The calling loop has already added the edge to an already seen
    // target.
    if (stack.contains(vertex)) {
      return;
    }
    
    stack.push(vertex);
    
    final Edge[] rels = vertex.getEdgeList(new OntProperty[] { OntProperty.USES });
    
    // Because lookup is by type and base name, a module reached over several paths maps to one
    // cluster vertex.
    final Vertex clusterVertex = clusterField.findOrCreateVertex(vertex.getType(), vertex.getBaseName());
    
    for (final Edge edge : rels){
      final Vertex targetVertex = edge.getTargetVertex();
      final Vertex clusterTarget = clusterField.findOrCreateVertex(targetVertex.getType(), targetVertex.getBaseName());
      clusterVertex.addEdge(edge.getEdgeType(), clusterTarget);
      walkAndCluster(targetVertex, clusterField, stack);
    }
  }
}
