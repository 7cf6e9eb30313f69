/*
 * Wraps a sorted map from a key to a sorted set of target names; the map field carries @Expose, so
 * Gson serialization that filters on that annotation includes it.
 */
package com.midadex.common.ssa;

import com.google.gson.annotations.Expose;

import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;

public class TransferTargetMap {

  @Expose
  SortedMap<String, SortedSet<String>> map = new TreeMap<>();

  public boolean containsKey(String key) {
    return this.map.containsKey(key);
  }

  public void put(String key, SortedSet<String> targets) {
    // Replaces any set already stored under the key; the set passed in is stored, not copied.
    this.map.put(key, targets);
  }

  public SortedSet<String> get(String key) {
    return this.map.get(key);
  }

  public Set<String> keySet() {
    return this.map.keySet();
  }
}
