/*
 * Copies the vertices of one or more source graphs into the target graph set at construction,
 * passing each vertex to the target's importVertex with true.
 */
package com.midadex.common.vertex;

import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.util.Iterator;

/**
 * Imports all Vertices of the source Graphs into the target Graph.
 */

public class VertexMerger {
  
  private Graph target;
  
  public VertexMerger(final Graph target) {
    this.target = target;
  }
  
  public void mergeIn(final Graph[] sources) throws Exception {
    for (final Graph source : sources){
      mergeIn(source);
    }
  }
  
  public void mergeIn(final Graph source) throws Exception {
    // A null source is only logged and skipped, so a null entry in the array does not stop the
    // other sources from merging.
    if (source == null) {
      CoreLogger.warning("Vertex Field id NULL");
    } else {
      final Iterator<Vertex> iter = source.getIterator();
      while (iter.hasNext()){
        final Vertex sourceVertex = iter.next();
        target.importVertex(sourceVertex, true);
      }
    }
  }
}
