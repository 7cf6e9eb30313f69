/*
 * Builds unique task parameter names per file path. addCombination stores each name with a running
 * number appended and records, for each AST element, that stored pair and a parameter name. The
 * first getNameValuePair call builds a name mapping once and keeps it, and the per-element lookup
 * reads that mapping, so every addCombination call must come before it is first built.
 */
package com.midadex.common.task;

import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.schema.NameValuePair;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class UniqueTaskNameSet
{

  private final Map<ASTElement, NameValuePair<String, String>> mapElem2OrigNvp = new HashMap<ASTElement, NameValuePair<String, String>>();
  private final Map<ASTElement, String> mapElem2ParameterName = new HashMap<ASTElement, String>();

  private final Set<NameValuePair<String, String>> setUniqueCombined = new HashSet<NameValuePair<String, String>>();

  private final Map<String, String> mapUniqueNames = new HashMap<String, String>();

  /**
   * Matches stored pairs exactly, and stored names carry the __N suffix that addCombination
   * appends.
   */
  public boolean containsCombination(final String name, final String filePath)
  {
    NameValuePair<String, String> nvp = new NameValuePair<String, String>(name, filePath);
    return (this.setUniqueCombined.contains(nvp));
  }

  /*
   * Registers the combination under a numbered name and remembers it, together
   * with the parameter name, for the given element
   */
  public void addCombination(final String name, final String filePath, final ASTElement elem, final String parameterName)
  {
    // The suffix is the set size before the add, so adding ("T", "f.xml") twice to an empty set
    // stores "T__0" and then "T__1" under the same path.
    NameValuePair<String, String> nvp = new NameValuePair<String, String>(name + "__" + this.setUniqueCombined.size(),
      filePath);
    this.mapElem2OrigNvp.put(elem, nvp);
    this.mapElem2ParameterName.put(elem, parameterName);
    this.setUniqueCombined.add(nvp);
  }

  /*
   * On each attribute value combination there can be only one unique name
   */
  public SortedSet<NameValuePair<String, String>> getNameValuePair()
  {

    // Groups the stored pairs by file path so that each name can look for a sibling on the same
    // path.
    Map<String, Set<NameValuePair<String, String>>> mapUniqueValues = new HashMap<String, Set<NameValuePair<String, String>>>();

    for (NameValuePair<String, String> nvp : this.setUniqueCombined) {
      String value = nvp.getValue();
      if (mapUniqueValues.containsKey(value) == false) {
        mapUniqueValues.put(value, new HashSet<NameValuePair<String, String>>());
      }
      mapUniqueValues.get(value).add(nvp);
    }

    if (this.mapUniqueNames.isEmpty()) {
      for (NameValuePair<String, String> nvp : this.setUniqueCombined) {
        String name = nvp.getName();
        String value = nvp.getValue();

        // The pair value is the file path, so such a name maps to its path rather than to another
        // name.
        if (name.contains("_VERTEX_FIELD")) {
          this.mapUniqueNames.put(name, value);
        } else {
          String mappedName = null;

          Set<NameValuePair<String, String>> set = mapUniqueValues.get(value);
          for (NameValuePair<String, String> nvp2 : set) {
            // The set is a HashSet, so when a path has several "_TARGET_" names the one chosen
            // depends on iteration order; a "_TARGET_" name can map to itself or to a sibling.
            if (nvp2.getName().contains("_TARGET_")) {
              mappedName = nvp2.getName();
              this.mapUniqueNames.put(name, mappedName);
              break;
            }
          }
          if (mappedName == null) {
            this.mapUniqueNames.put(name, name);
          }
        }
      }
    }

    // Pairs that map to the same name on the same path collapse into one element of the sorted
    // set.
    TreeSet<NameValuePair<String, String>> result = new TreeSet<NameValuePair<String, String>>();
    for (NameValuePair<String, String> nvp : this.setUniqueCombined) {
      String name = nvp.getName();
      String value = nvp.getValue();
      String mappedName = this.mapUniqueNames.get(name);
      result.add(new NameValuePair<String, String>(mappedName, value));
    }

    return (result);
  }

  public String getMappedValueName(final String name)
  {
    return (this.mapUniqueNames.get(name));
  }

  public NameValuePair<String, String> getNameValuePair(final ASTElement elem)
  {
    String name = this.mapElem2ParameterName.get(elem);
    NameValuePair<String, String> orig = this.mapElem2OrigNvp.get(elem);
    // The element must already have been added, because orig is used without a null check.
    if (this.mapUniqueNames.isEmpty()) {
      getNameValuePair(); // to initialize mapping
    }
    String mappedName = this.mapUniqueNames.get(orig.getName());

    return (new NameValuePair<String, String>(name, mappedName));
  }

}
