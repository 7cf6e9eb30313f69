/*
 * Keeps one MethodParms per declared method, keyed by the method's PATH property. Callers fill
 * that MethodParms with the declaration's parameters and with each call's arguments, by position,
 * before calling join. For each position a call fills, join gives the vertex reached through the
 * declaration parameter's first CONTAINS edge an OVERWRITES edge. That edge points to the vertex
 * reached through the argument's first USES edge.
 */
package com.midadex.common.vertex.data;

import com.midadex.framework.constants.OntProperty;
import com.midadex.framework.constants.VertexProperty;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.vertex.Vertex;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;

/**
 * Maps method declarations to their calls by parameter position.
 * JOINs the Vertex of the call with the container of the declared parameter Vertex.
 */

public class MethodMapper {
  
  final Map<String,MethodParms> map = new HashMap<String,MethodParms>();
  
  public MethodParms addDeclaration(final Vertex v) {
    final MethodParms mp = new MethodParms();
    // A second declaration with the same PATH replaces the first in the map, and only the newer
    // MethodParms is joined.
    map.put(v.getProperty(VertexProperty.PATH), mp);
    return mp;
  }
  
  public void join(final ITaskSupport support) {
    
    for (final String key : map.keySet()){
      final MethodParms mp = map.get(key);
      
      final SortedMap<Integer,Vertex> md = mp.getMapDeclaration();
      
      // A declaration with no parameter entries is skipped whole, so its calls are not checked and
      // give no errors.
      if (!md.isEmpty()) {
        for (final SortedMap<Integer,Vertex> mc : mp.getMapCallers()){
          // Positions come in ascending order. Example: a call with positions 0, 1 and 2 against a
          // declaration with 0 and 1 links the first two and reports position 2 as missing.
          for (final Integer pos : mc.keySet()){
            final Vertex payloadCaller = mc.get(pos);
            if (payloadCaller != null) {
              final Vertex payloadDecl = md.get(pos);
              if (payloadDecl != null) {
                
                final Vertex vCaller = payloadCaller.getFirstVertex(OntProperty.USES);
                if (vCaller != null) {
                  
                  final Vertex vMethod = payloadDecl.getFirstVertex(OntProperty.CONTAINS);
                  if (vMethod != null) {
                    
                    vMethod.addEdge(OntProperty.OVERWRITES, vCaller);
                    
                  } else {
                    support.showError("Unable to find Method variable", key);
                  }
                } else {
                  support.showError("Unable to find Caller variable", key);
                }
              } else {
                support.showError("payloadDecl is NULL at pos", pos);
              }
            } else {
              support.showError("payloadCaller is NULL at pos", pos);
            }
          }
        }
      }
    }
  }
  
}
