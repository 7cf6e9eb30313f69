/*
 * Holds a declaration's parameter map and a list with one map per call, all keyed by parameter
 * position.
 */
package com.midadex.common.vertex.data;

import com.midadex.framework.vertex.Vertex;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Support data class for MethodMapper.
 */

public class MethodParms {
  
  final SortedMap<Integer,Vertex> mapDeclaration = new TreeMap<Integer,Vertex>();
  final List<SortedMap<Integer,Vertex>> listCallers = new ArrayList<SortedMap<Integer,Vertex>>();
  
  /**
   * This returns the same map on every call, so repeated calls fill one shared declaration map.
   */
  public SortedMap<Integer,Vertex> addDeclarationParameterMap() {
    return mapDeclaration;
  }
  
  public SortedMap<Integer,Vertex> addCallingParameterMap() {
    // Every call adds a new empty map to the list, so the list grows by one per call even if the
    // map stays empty.
    final TreeMap<Integer,Vertex> map = new TreeMap<Integer,Vertex>();
    listCallers.add(map);
    return map;
  }
  
  public SortedMap<Integer,Vertex> getMapDeclaration() {
    return mapDeclaration;
  }
  
  public List<SortedMap<Integer,Vertex>> getMapCallers() {
    return listCallers;
  }
  
}
