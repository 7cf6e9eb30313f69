package com.midadex.common.ssa;

import java.util.ArrayList;

/**
 * The recursion list.
 */
public class RecursionList extends ArrayList<String> {

  /** The Constant serialVersionUID. */
  private static final long serialVersionUID = -6302796561636361455L;

  /**
   * Add.
   *
   * @param name the name
   * @return true, if successful
   */
  public boolean add(String name) {
    // Delegates straight to ArrayList, so duplicates and null are kept, in insertion order.
    return super.add(name);
  }
}
