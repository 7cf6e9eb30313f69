/*
 * Collects distinct (name, file path) pairs and remembers, for each AST element, its pair and a
 * parameter name. getNameValuePair groups the pairs by path, picks one representative per path,
 * records in mappedNvp which representative each pair maps to and returns the representatives.
 * getReferenceNameValuePair then answers with the element's parameter name and its
 * representative's name, so it needs getNameValuePair to have run first.
 */
package com.midadex.common.task;

import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.schema.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class UniqueTaskNameSetTng
{

  private final Map<ASTElement, NameValuePair<String, String>> mapElem2OrigNvp = new HashMap<ASTElement, NameValuePair<String, String>>();
  private final Map<ASTElement, String> mapElem2ParameterName = new HashMap<ASTElement, String>();
  private final Map<NameValuePair<String, String>, NameValuePair<String, String>> mappedNvp = new HashMap<NameValuePair<String, String>, NameValuePair<String, String>>();

  /**
   * A list keeps insertion order; contains uses equals, so every duplicate check scans the whole
   * list.
   */
  private final List<NameValuePair<String, String>> listUniqueCombined = new ArrayList<NameValuePair<String, String>>();

  public boolean containsCombination(final String name, final String filePath)
  {
    NameValuePair<String, String> nvp = new NameValuePair<String, String>(name, filePath);
    return (this.listUniqueCombined.contains(nvp));
  }

  /*
   * Remembers the combination and the parameter name for the given element;
   * each combination is stored only once
   */
  public void addCombination(final String name, final String filePath, final ASTElement elem, final String parameterName)
  {
    NameValuePair<String, String> nvp = new NameValuePair<String, String>(name, filePath);
    this.mapElem2OrigNvp.put(elem, nvp);
    this.mapElem2ParameterName.put(elem, parameterName);
    // The element mappings are updated even when the pair is already present, so several elements
    // can share one stored pair.
    if (this.listUniqueCombined.contains(nvp) == false) {
      this.listUniqueCombined.add(nvp);
    }
  }

  /*
   * On each attribute value combination there can be only one unique name
   */
  public SortedSet<NameValuePair<String, String>> getNameValuePair()
  {
    TreeSet<NameValuePair<String, String>> result = new TreeSet<NameValuePair<String, String>>();

    Map<String, NameValuePair<String, String>> mapUnique = new HashMap<String, NameValuePair<String, String>>();
    Map<String, Set<NameValuePair<String, String>>> mapUniqueValues = new HashMap<String, Set<NameValuePair<String, String>>>();

    for (NameValuePair<String, String> nvp : this.listUniqueCombined) {
      String value = nvp.getValue();
      if (mapUniqueValues.containsKey(value) == false) {
        mapUniqueValues.put(value, new HashSet<NameValuePair<String, String>>());
      }
      mapUniqueValues.get(value).add(nvp);
    }

    // For each path, the first pair from the HashSet iterator becomes the representative, and both
    // branches end with every pair on that path mapped to it. For example, ("A","f"), ("B","f")
    // and ("C","g") give two results, C and one of A or B, and the other one maps to it.
    for (String value : mapUniqueValues.keySet()) {
      Set<NameValuePair<String, String>> set = mapUniqueValues.get(value);
      Iterator<NameValuePair<String, String>> iterator = set.iterator();
      if (set.size() > 1) {
        NameValuePair<String, String> nvp = iterator.next();
        this.mappedNvp.put(nvp, nvp);
        result.add(nvp);
        while (iterator.hasNext()) {
          this.mappedNvp.put(iterator.next(), nvp);
        }
      } else {
        NameValuePair<String, String> nvp = iterator.next();
        this.mappedNvp.put(nvp, nvp);
        result.add(nvp);

      }
    }

    // The call also fills mappedNvp. The returned set holds the representative pair of each path.
    return (result);
  }

  public NameValuePair<String, String> getReferenceNameValuePair(final ASTElement elem)
  {
    String name = this.mapElem2ParameterName.get(elem);
    NameValuePair<String, String> nvp = this.mapElem2OrigNvp.get(elem);

    // Without a prior getNameValuePair call, or for a pair added since, mapped is null and its
    // name cannot be read.
    NameValuePair<String, String> mapped = this.mappedNvp.get(nvp);

    return (new NameValuePair<String, String>(name, mapped.getName()));
  }

}
