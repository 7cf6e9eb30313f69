package com.midadex.common.ssa;

import com.google.gson.annotations.Expose;

import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;

/**
 * Gson serializes only the exposed map, and the TreeMap keeps keys sorted. put replaces an
 * existing set; get returns null for an unknown key.
 */
public class TransferTargetMap {

  @Expose
  SortedMap<String, SortedSet<String>> map = new TreeMap<>();

  public boolean containsKey(String string) {
    return this.map.containsKey(string);
  }

  public void put(String string, SortedSet<String> treeSet) {
    this.map.put(string, treeSet);
  }

  public SortedSet<String> get(String string) {
    return this.map.get(string);
  }

  public Set<String> keySet() {
    return this.map.keySet();
  }
}
