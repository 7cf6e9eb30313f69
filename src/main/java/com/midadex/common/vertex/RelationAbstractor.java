/*
 * Walks every vertex of the graph given to the constructor and edits its outgoing edges in place,
 * by the ontology type of each edge. Two passes drop edges: one drops those that OntologyUtilities
 * counts as inverse relations, the other those it counts as forward relations. A third pass adds
 * reverse edges for chosen properties. Each pass is independent and can be called on its own.
 */
package com.midadex.common.vertex;

import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.utilities.OntologyUtilities;
import com.midadex.framework.vertex.Edge;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.Vertex;

import java.util.Iterator;

/**
 * Provides services to operate on vertex relations
 */

public class RelationAbstractor {

  private Graph _graph = null;

  public RelationAbstractor(final Graph graph) {
    this._graph = graph;
  }

  public void removeInverseRelations() throws Exception {
    final Iterator<Vertex> iter = _graph.getIterator();
    while (iter.hasNext()){
      final Vertex vertex = iter.next();

      final Iterator<Edge> iter2 = vertex.getEdgeIterator();
      while (iter2.hasNext()){
        final Edge edge = iter2.next();
        // Removal goes through the edge iterator, so the edge is dropped from the vertex while the
        // loop continues over the rest.
        if (OntologyUtilities.isInverseRelation(edge.getEdgeType())) {
          iter2.remove();
        }
      }
    }
  }

  public void removeForwardRelations() throws Exception {
    final Iterator<Vertex> iter = _graph.getIterator();
    while (iter.hasNext()){
      final Vertex vertex = iter.next();

      final Iterator<Edge> iterator = vertex.getEdgeIterator();
      while (iterator.hasNext()){
        final Edge edge = iterator.next();
        if (OntologyUtilities.isForwardRelation(edge.getEdgeType())) {
          iterator.remove();
        }
      }
    }
  }

  public void addSelectedRelationships(final OntProperty... ontProperties) throws Exception {
    final Iterator<Vertex> iter = _graph.getIterator();
    while (iter.hasNext()){
      final Vertex vertex = iter.next();

      final Iterator<Edge> iterator = vertex.getEdgeIterator();
      while (iterator.hasNext()){
        final Edge edge = iterator.next();
        for (final OntProperty prop : ontProperties){
          // An edge A -T-> B whose inverse type T' is one of the requested properties gives B a
          // new T' edge back to A. If T' is listed twice, the check matches twice for that edge.
          if (OntProperty.getInverse(edge.getEdgeType()) == prop) {
            edge.getTargetVertex().addEdge(prop, vertex);
          }
        }
      }
    }
  }
}
