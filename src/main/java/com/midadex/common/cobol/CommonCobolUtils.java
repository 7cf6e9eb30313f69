/*
 * Static helpers that rewrite a COBOL program's AST using its data-division models. Level-88
 * condition names become comparisons or assignments on their parent field, and single-valued
 * fields that are never assigned are inlined as literals. Literal operands joined by or are
 * grouped, and CALL parameters are mapped to the names they contain. resolveThru joins "a THRU b"
 * value triples into "a-b"; the range expanders insert the values between two endpoints, and
 * collapseThru compresses a sorted list back into comma-separated runs. The AST-changing methods
 * edit the tree in place through ASTList queries and ASTCustomProcessor callbacks.
 */
package com.midadex.common.cobol;

import com.midadex.framework.ast.ASTCustomProcessor;
import com.midadex.framework.ast.ASTElement;
import com.midadex.framework.ast.ASTList;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.data.DataDivisionModel;
import com.midadex.framework.data.DataDivisionModelList;
import com.midadex.framework.gson.GsonHelper;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.metrics.ITaskSupport;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Has no fields; all its methods are static.
 */
public class CommonCobolUtils implements CoreConstants {
    /**
     * Returns a map from every name inside each CALL parameter's data item (the item itself and
     * its descendants) to the set of top-level parameter names that contain it. It also writes
     * that map as formatted JSON to the target-json-3 writer, then flushes and closes that writer.
     */
    public static Map<String, Set<String>> extractCallParameterDependencies(ITaskSupport support, DataDivisionModelList ddml, ASTList initialList) throws IOException {
        Map<String, Set<String>> mapParameterDependencies = new HashMap<String, Set<String>>();
        // Narrows the list to call elements whose original-name is call, then takes the text of
        // each identifier under their parameter children. A parameter used by several calls is
        // processed once per use, and the sets absorb the repeats.
        for(String topLevelParameter : initialList
                .retain(new String[] {"executable-identifier", "call"})
                .retainWithAttributes("original-name" , new String[] {"call"})
                .getChildren(new String[] {"parameter"})
                .getChildren(new String[] {"identifier"})              
                .getAttribute("text")) {
            List<DataDivisionModel> parameterList = ddml.getModelList(topLevelParameter);
            // Undefined or ambiguous parameters are only logged and contribute nothing to the map.
            if(parameterList == null || parameterList.isEmpty()) {
                CoreLogger.showWarning("Parameter Undefined", topLevelParameter + " in " + support.getFileName());
             } else if(parameterList.size() > 1) {
                 CoreLogger.showError("Multiple Entries for Parameter Found", topLevelParameter);
             } else {
                 DataDivisionModel parameter = parameterList.get(0);
                 // Example: parameter WS-REC with children WS-A and WS-B gives WS-REC, WS-A and
                 // WS-B each a set containing WS-REC; a name found inside two parameters ends up
                 // with both in its set.
                 for(String name : parameter.getDescendantOrSelfNames()) {
                     if(mapParameterDependencies.containsKey(name) == false) {
                         mapParameterDependencies.put(name, new HashSet<String>());
                     }
                     mapParameterDependencies.get(name).add(topLevelParameter);
                 }
             }      
        }
        PrintWriter outJson3 = support.getSupplementalPrintWriter("target-json-3");
        outJson3.print(GsonHelper.toJsonFormatted(mapParameterDependencies));
        support.flushAndClose(outJson3);
        return mapParameterDependencies;
    }

    
    /**
     * Rewrites each identifier that names a single level-88 data item into an expression on the
     * item's parent field, using the 88 item's values. Nothing happens when ddml is null, and
     * identifiers in an unsupported context are left as they are.
     */
    public static void processLevel88(final DataDivisionModelList ddml, ASTList initialList) {
        initialList.retain(new String[] {"identifier"}).process(new ASTCustomProcessor() {
            public void process(ASTElement elem) {
                // Prefers original-text, so an identifier renamed by an earlier pass is still
                // looked up by its source name.
                String name = getOriginalName(elem);
                if(ddml != null) {
                    List<DataDivisionModel> list = ddml.getModelList(name);
                    if(list == null) {
                        CoreLogger.showFixMe("No Data Division Entry for", name);
                    } else if(list.size() == 1) {
                        DataDivisionModel ddm88 = list.get(0);
                        // Only level 88 items are rewritten; any other single match is left
                        // untouched.
                        if(ddm88.getLevel() == 88) {
                            ASTElement ancestor = elem.getFirstAncestor(new String[] {"eq-assign", "condition"});
                            if(ancestor == null) {
                                CoreLogger.showError("EQ_ASSIGN, CONDITION ancestor expected", elem.getElementLocator());
                            } else {
                                // resolveThru edits the list it is given in place, so the list
                                // returned by getValues has its THRU triples joined into start-end
                                // entries here.
                                List<String> values = resolveThru(ddm88.getValues());
                                switch(ancestor.getName()) {
                                case "eq-assign":
                                    // Handles assignment of TRUE: the 88 name on the left becomes
                                    // the parent field and the TRUE on the right becomes the 88
                                    // value as a quoted string. For example, FLAG-ON = TRUE with
                                    // VALUE 'Y' under WS-FLAG becomes WS-FLAG = 'Y'.
                                    if(elem.hasParent("lhs")) {
                                        String value;
                                        if(values.size() != 1) {
                                            CoreLogger.showFixMe("Only Single Value Expected", ddm88.getName());
                                            // This break leaves the switch, so a multi-valued 88
                                            // item is logged and its assignment stays unrewritten.
                                            break;
                                        }
                                        // A SPACES value is expanded to as many blanks as the
                                        // parent's byte length (a 3-byte parent gives three
                                        // spaces), and the expanded text replaces the value in the
                                        // list.
                                        if(values.get(0).equalsIgnoreCase("spaces")) {
                                            String parent = ddm88.getParent();
                                            List<DataDivisionModel> listDefs = ddml.getModelList(parent);
                                            if(listDefs.size() == 1) {
                                                DataDivisionModel ddmParent = listDefs.get(0);
                                                Integer byteLength = ddmParent.getByteLength();
                                                if(byteLength != null && byteLength > 0) {
                                                    value = " ".repeat(byteLength);
                                                    values.set(0, value);
                                                } else {
                                                    value = values.get(0);
                                                    CoreLogger.showError("Invalid Parent Byte Length", parent);
                                                }
                                            } else {
                                                value = values.get(0);
                                                CoreLogger.showError("Multiple Parent Definitions", parent);
                                            }
                                        } else {
                                            value = values.get(0);
                                        }
                                        
                                        ASTElement lhs = elem.getParent(new String[] {"lhs"});
                                        // The right side is found as the rhs sibling of the lhs
                                        // element. Only a literal true there triggers the rewrite;
                                        // any other value is logged and left.
                                        ASTElement rhs = lhs.getParent().getFirstChild(new String[] {"rhs"});
                                        if(rhs.getFirstChildText().equalsIgnoreCase("true")) {
                                            lhs.getFirstChild()
                                                .copyAttributes("text" , "original-text")
                                                .setAttribute("text", ddm88.getParent())
                                                .setAttribute("original-type" , "level88");
                                            rhs.getFirstChild()
                                                .setAttribute("original-type" , "level88")
                                                .copyAttributes("text", "original-text")
                                                .renameElement("single-quoted-string")
                                                .setAttribute("text", value);
                                        } else {
                                            CoreLogger.showWarning("Unprocessed Level 88", elem.getElementLocator());
                                        }
                                    }    
                                    break;
                                case "condition":
                                    // Inside a condition, the 88 name is rewritten only when it
                                    // stands as a bare operand of parentheses, condition, and, or,
                                    // not, or an equality with true. Under gt, lt,
                                    // unspecified-condition or any other parent, the method
                                    // returns without change.
                                    switch(elem.getParent().getName()) {
                                    case "left-parens":
                                    case "condition":
                                    case "and":
                                    case "or":
                                    case "not":
                                        break;
                                    case "gt":
                                        return;
                                    case "eq-compare":
                                        // For FLAG-ON = TRUE, the true operand is dropped and the
                                        // eq-compare wrapper is removed, leaving the bare name to
                                        // be rewrapped below; an equality against anything else is
                                        // left alone.
                                        if(elem.getParent().hasChild(new String[] {"true"})) {
                                            elem.getParent().getFirstChild(new String[] {"true"}).detachFromParent();
                                            elem.getParent().removeElementPreserveChildren();
                                        } else {
                                            return;
                                        }
                                        break;
                                    case "unspecified-condition":
                                    case "lt":
                                    default:
                                        return;
                                    }
                                    
                                    // Wraps the name in a new eq-compare against the parent field,
                                    // so FLAG-ON with VALUE 'Y' under WS-FLAG becomes WS-FLAG =
                                    // 'Y'. Several values become a group of quoted strings, so
                                    // values A and B compare WS-FLAG with group(A, B).
                                    ASTElement eqCompare = elem.wrap("eq-compare");
                                    elem.copyAttributes("text" , "original-text")
                                        .setAttribute("text", ddm88.getParent())
                                        .setAttribute("original-type" , "level88");
                                    if(values.size() == 1) {
                                        eqCompare.createAndAppend("single-quoted-string").setAttribute("text", values.get(0)).setAttribute("original-type" , "level88");
                                    } else {
                                        ASTElement group = eqCompare.createAndAppend("group");
                                        for(String value : values) {
                                            group.createAndAppend("single-quoted-string").setAttribute("text", value);
                                        }
                                    }
                                    
                                    break;
                                default:
                                    CoreLogger.showWarning("Unprocessed Level 88 Variable" , elem.getElementLocator());
                                }
                            }
                        }
                    } else {
                        CoreLogger.showWarning("Multiple Match for", name);
                    }
                }
            }

            private String getOriginalName(ASTElement elem) {
                if(elem.hasAttribute("original-text")) {
                    return elem.getAttribute("original-text");
                } else {
                    return elem.getAttribute("text");
                }
            }
            
        });
    }

    /**
     * Joins each start THRU end triple into one start-end entry, in place, and returns the same
     * list; only the exact token THRU is recognized. Example: [1, THRU, 5, 9] becomes [1-5, 9]. A
     * THRU with nothing before or after it is logged and dropped, so each pass removes at least
     * one entry and the loop ends.
     */
    public static List<String> resolveThru(List<String> values) {
        // this ensures we are always working on the upper-case
        String upperCaseThru = "thru".toUpperCase();

        while (values.contains(upperCaseThru)) {
            int index = values.indexOf(upperCaseThru);
            if (index == -1) {
                continue;
            } else if (index == 0) {
                CoreLogger.showError("THRU may not be in the first position", values);
                values.remove(0);
            } else if (index < values.size() - 1) {
                // Example: in [A, THRU, C] the index is 1, so entries 1 and 2 are removed and
                // entry 0 becomes A-C.
                int startIndex = index - 1;
                int endIndex = index + 1;
                String start = values.get(startIndex);
                String end = values.get(endIndex);

                values.remove(index);
                // after removing THRU the end value has moved to index
                values.remove(index);
                values.set(startIndex, start + "-" + end);
            } else {
                CoreLogger.showError("THRU may not be in the last position", values);
                values.remove(index);
            }
        }
        return values;
    }

    /**
     * Inserts the values lying between start and end at position index of values, in ascending
     * order, after stripping a shared non-digit prefix and suffix from both. origValues is used
     * only in log messages. Numeric cores are counted as integers; otherwise one character
     * position is stepped.
     */
    public static void  processPrefixedSuffixedValues(List<String> values, List<String> origValues, int index, String start, String end) {
        String prefix = getNonNumericPrefix(start, end);
        String restStart;
        String restEnd;
        if(!prefix.isEmpty()) {
          restStart = StringUtils.substringAfter(start, prefix) ;
          restEnd = StringUtils.substringAfter(end, prefix) ;
        } else {
          restStart = start ;
          restEnd = end ;
        }
        
        // The suffix is taken from what is left after the prefix: start A01X and end A05X give
        // prefix A, suffix X, and cores 01 and 05.
        String suffix = getNonNumericSuffix(restStart, restEnd);
        String startValue ;
        String endValue ;
        if(!suffix.isEmpty()) {
            startValue = StringUtils.substringBefore(restStart, suffix) ;
            endValue = StringUtils.substringBefore(restEnd, suffix) ;
        } else {
            startValue = restStart ;
            endValue = restEnd ;
        }
        
        boolean endIsNumeric = StringUtils.isNumeric(endValue.trim()) ;
  
        // An empty start core gets a default low bound: 0 before a numeric end, @ otherwise.
        if (startValue.trim().isEmpty()) {
          if (endIsNumeric) {
            startValue = "0" ;
          } else {
            startValue = Character.toString('@') ;
          }
  
        }
          
        boolean startIsNumeric = StringUtils.isNumeric(startValue.trim());
  
          // A non-numeric start with a numeric end is split. The entry at index becomes
          // prefix+Z+suffix, and prefix+0+suffix, THRU, prefix+end+suffix are inserted after it in
          // that order. end is then reset to the Z entry for the character stepping below.
          if (startIsNumeric == false && endIsNumeric) {
            values.set(index, prefix + "Z" + suffix);
            values.add(index + 1, prefix + endValue + suffix);
            values.add(index + 1, "thru".toUpperCase());
            values.add(index + 1, prefix + "0" + suffix);
            endValue = "Z";
            end  = values.get(index);
          }
  
          String leftPad ;
          // A numeric start with a leading zero, such as 007, keeps its width: generated numbers
          // are zero-padded to the start core's length.
          if(startIsNumeric && startValue.length() > 1 && startValue.startsWith("0")) {
            leftPad = "0" ;
          } else {
            leftPad = null ;
          }
          
          if(endValue.isEmpty()) {
            CoreLogger.showError("THRU Invalid Range ", startValue + "/" + endValue + " : " + origValues);
          } else if(startIsNumeric && endIsNumeric) {
              int startNumber = Integer.parseInt(startValue.trim());
              int endNumber = Integer.parseInt(endValue.trim());
      
              // Equal or reversed bounds, and spans over 10000, are logged and add nothing.
              if (startNumber >= endNumber) {
                CoreLogger.showError("THRU Invalid Range ", startNumber + "/" + endValue + " : " + origValues);
              } else if (endNumber - startNumber > 10000) {
                CoreLogger.showError("THRU Max Range Exceeded", startNumber + "/" + endValue + " : " + origValues);
              } else {
                // Example: cores 01 and 05 with prefix A give A02, A03 and A04. Each insert goes
                // in at index, so counting down from end minus one leaves them in ascending order.
                --endNumber;
                while (startNumber != endNumber) {
                  String endNumberText;
                  if (leftPad != null) {
                    endNumberText = StringUtils.leftPad(Integer.toString(endNumber), startValue.length(), leftPad);
                  } else {
                    endNumberText = Integer.toString(endNumber);
                  }
                  // note this prepends (not appends)
                  values.add(index, prefix + endNumberText + suffix);
                  --endNumber;
                }
              }          
          } else {
            // this is generating the "a" thru "z"
            int[] diffArray = getDiffArray(start, end);
            // find the item that differs
  
            int pos = -1 ;
            // Only the first position where start and end differ is stepped, and the other
            // positions are copied from start. If the lengths differ, getDiffArray is empty, pos
            // stays -1 and nothing is added.
            for(int p = 0; p < diffArray.length; ++p) {
              if(diffArray[p] != 0) {
                pos = p ;
                break ;
              }
            }
            
            if(pos != -1) {
              boolean startsWithBlank ;
              char cStart ;
              // A blank start character counts from 0 when the end character is a digit and from A
              // otherwise. The diff becomes the count of values from that base through the end
              // character, so blank to C gives 3.
              if(start.charAt(pos) == ' ') {
                startsWithBlank = true ;
                if(Character.isDigit(end.charAt(pos))) {
                  cStart = '0' ;
                } else {
                  cStart = 'A' ;
                }
                diffArray[pos] = end.charAt(pos) - cStart + 1 ;
              } else {
                startsWithBlank = false ;
                cStart = ' ' ;
              }
              
              // Counts down from diff minus one and inserts each value at index, so the result is
              // ascending: A to D yields B and C, and blank to C yields A and B.
              for(int count = diffArray[pos] - 1; count > 0; --count) {
                StringBuffer sb = new StringBuffer() ;
                for(int p = 0; p < diffArray.length; ++p) {
                  if(p == pos) {
                    if(startsWithBlank) {
                      if(count == 0) {
                        sb.append(' ') ;
                      } else {
                        sb.append((char)(cStart + count - 1)) ;
                      }
                    } else {
                      sb.append((char)(start.charAt(p) + count )) ;
                    }
                  } else {
                    sb.append(start.charAt(p)) ;
                  }
                }
                values.add(index, sb.toString());
              }
            }
          }	            
    }
    
    /**
     * Returns end minus start for each character position, so AB and AD give [0, 2]. Strings of
     * different length give an empty array, which callers treat as having no differing position.
     */
    private static int[] getDiffArray(String start, String end) {
      int length = start.length() ;
      int[] result = new int[length] ;
      if(length == end.length()) {
        for(int p = 0; p < length; ++p) {
          result[p] = end.charAt(p) - start.charAt(p) ;
        }
      } else {
        result = new int[0] ;
      }
      return result ;
    }

  /**
   * Inserts the integers strictly between start and end at index, in ascending order, each
   * right-padded with blanks to the length of end; start 1 and end 4 insert 2 and 3. Bounds are
   * parsed after trimming, and equal or reversed bounds or spans over 10000 are only logged. A
   * non-integer bound makes Integer.parseInt throw NumberFormatException.
   */
  public static void processPureNumber(List<String> values, List<String> origValues, int index, String start,
      String end) {
            
      int startNumber = Integer.parseInt(start.trim());
      int endNumber = Integer.parseInt(end.trim());

      if (startNumber >= endNumber) {
        CoreLogger.showError("THRU Invalid Range ", startNumber + "/" + endNumber + " : " + origValues);
      } else if (endNumber - startNumber > 10000) {
        CoreLogger.showError("THRU Max Range Exceeded", startNumber + "/" + endNumber + " : " + origValues);
      } else {
        --endNumber;
        while (startNumber != endNumber) {
          // pad to the width of end
          values.add(index, StringUtils.rightPad(Integer.toString(endNumber), end.length(), " "));
          --endNumber;
        }
      }          
  } 
  
  /**
   * Returns the tail of start after the last position where the two strings differ or hold a
   * digit, comparing positions from the left up to the shorter length; A1X and A5X give X. It
   * returns empty when the last compared position already differs or is a digit, and also when
   * every compared position matches with non-digits.
   */
  private static String getNonNumericSuffix(String start, String end) {
    int scan = Math.min(start.length(), end.length()) ;
    for(int p = scan - 1; p >= 0 ; --p) {
      char c1 = start.charAt(p) ;
      char c2 = end.charAt(p) ;
      if(c1 == c2 && !Character.isDigit(c1)) {
        continue ;
      } else if(p < scan - 1) {
        return start.substring(p + 1) ;
      } else {
        return "" ;
      }
    }
    return "" ;        
  }
  /**
   * Returns the head of start before the first position where the strings differ or hold a digit,
   * so AB1 and AB5 give AB. It returns empty when the first position already breaks the match, and
   * also when every compared position matches with non-digits.
   */
  private static String getNonNumericPrefix(String start, String end) {
    int scan = Math.min(start.length(), end.length()) ; 
    for(int p = 0; p < scan ; ++p) {
      char c1 = start.charAt(p) ;
      char c2 = end.charAt(p) ;
      if(c1 == c2 && !Character.isDigit(c1)) {
        continue ;
      } else if(p != 0) {
        return start.substring(0, p) ;
      } else {
        return "" ;
      }
    }
    return "" ;        
  }


  /**
   * Inlines constants. A data item counts as a literal when its name has a single model entry with
   * exactly one value, is not level 88, has no children, does not start with filler in any case,
   * and its value is not a space or zero figurative. Items that are assigned anywhere are dropped,
   * then every remaining reference is replaced by its value.
   */
  public static void processLiterals(DataDivisionModelList ddml, ASTList initialList) {
    Map<String, List<String>> mapLiterals = new HashMap<String, List<String>>();
    Set<String> exclusionSet = new HashSet<String>();
    exclusionSet.add("space");
    exclusionSet.add("spaces");
    exclusionSet.add("zero");
    exclusionSet.add("zeros");
    exclusionSet.add("zeroes");

    for (String varName : ddml.getVariableList()) {
      List<DataDivisionModel> list = ddml.getModelList(varName);
      if (list.size() == 1) {
        DataDivisionModel ddm = list.get(0);
        if (ddm.getValues().size() == 1 && ddm.getLevel() != 88 && ddm.getChildren().isEmpty()
            && ddm.getName().toLowerCase().startsWith("filler") == false) {
          String value = ddm.getValues().get(0);
          if (exclusionSet.contains(value.toLowerCase()) == false) {
            mapLiterals.put(ddm.getName(), ddm.getValues());
          }
        }
      }

    }

    // Removes any candidate that appears as the first identifier of an lhs, since a field that is
    // assigned to is not a constant.
    initialList.retainWithAttributes("text", mapLiterals.keySet()).retain(new String[] { "identifier" })
        .getParent(new String[] { "lhs" }).getFirstChild(new String[] { "identifier" })
        .process(new ASTCustomProcessor() {
          public void process(ASTElement elem) {
            mapLiterals.remove(elem.getAttribute("text"));
          }
        });

    // The original element name and text are saved as attributes before the rewrite. A value made
    // only of digits becomes a number; anything else, including 1.5 or -1, becomes a
    // single-quoted-string.
    initialList.retainWithAttributes("text", mapLiterals.keySet()).retain(new String[] {"identifier"}).process(new ASTCustomProcessor() {
      public void process(ASTElement elem) {
        List<String> values = mapLiterals.get(elem.getAttribute("text"));
        elem.setAttribute("original-name", elem.getName());
        elem.setAttribute("original-text", elem.getAttribute("text"));
        String value = values.get(0);
        elem.setAttribute("text", value);
        if (StringUtils.isNumeric(value)) {
          elem.renameElement("number");
        } else {
          elem.renameElement("single-quoted-string");
        }
      }
    });
  }

  /**
   * Collects literal operands joined by or into a logic-group element with one item child per
   * operand. When the previous sibling is not yet a group, the or element is renamed to
   * logic-group and receives both neighbours. When it already is one, the next operand is appended
   * to it and the or is removed, so a chain 'A' or 'B' or 'C' can end as a single group of three
   * items.
   */
  public static void groupSets(ASTList initialList) {
    initialList.getDescendantsOrSelf(new String[] { "or" }).process(new ASTCustomProcessor() {
      public void process(ASTElement elem) {
        ASTElement prev = elem.getPrevious();
        ASTElement next = elem.getNext();
        if (prev != null && next != null) {
          if (prev.testName(new String[] { "single-quoted-string", "space", "spaces", "zero", "zeros", "zeroes",
              "low-value", "low-values", "high-value", "high-values", "logic-group" })
              && next.testName(new String[] { "single-quoted-string", "space", "spaces", "zero", "zeros", "zeroes",
                  "low-value", "low-values", "high-value", "high-values" })) {
            // prev is the set and next is the appendage
            if (prev.testName(new String[] { "logic-group" })) {
              prev.detachAndAppendAsChild(next.wrap("item"));
              elem.detachFromParent();
            } else {
              elem.renameElement("logic-group");
              elem.removeAttributes(new String[] { "text" });
              elem.detachAndAppendAsChild(prev.wrap("item"));
              elem.detachAndAppendAsChild(next.wrap("item"));
            }
          }
        }
      }
    });
  }
  
  /**
   * Sorts values in place, numerically when both are digits-only and digits-only values before the
   * others, and writes runs of consecutive values as ranges, e.g. [3, 1, 2, 5] gives "1-3,5".
   */
  public static String collapseThru(List<String> values) {
    int start = 0;
    int current = 1 ;
    String vn = "" ;
    String v1 = "" ;
    String prefix1, suffix1 ;
    StringBuffer sb = new StringBuffer() ;
    // Digit-only values compare as integers after trimming, so 9 sorts before 10. A mixed pair
    // puts the digit-only value first, and other pairs compare as plain strings.
    Collections.sort(values, new Comparator<String>() {
      @Override
      public int compare(String o1, String o2) {
        if(StringUtils.isNumeric(o1.trim()) && StringUtils.isNumeric(o2.trim())) {
          Integer i1 = Integer.parseInt(o1.trim());
          Integer i2 = Integer.parseInt(o2.trim());
          return i1.compareTo(i2);
        } else if (StringUtils.isNumeric(o1.trim()) != StringUtils.isNumeric(o2.trim())) {
          return StringUtils.isNumeric(o1.trim()) ? -1 : 1;
        } else {
          return o1.compareTo(o2);
        }
      }
    });
    // An empty list returns an empty string. start is the index of the current run's first value,
    // v1 is that value's text and vn is the run's last value.
    if(values.size() > 0) {
      do { 
        current = start + 1 ;
        // A lone value at the end is written by itself and ends the loop.
        if (current >= values.size()) {
          vn = v1 = values.get(start);
          addResult(sb, vn, v1);
          break;
        }
        v1 = values.get(start);
        String v2 = values.get(current);
        
        // A value joins the run only if it has the same non-digit prefix and suffix against v1 as
        // the second value did, the same length as v1, and follows the previous value by
        // isNextInSequence. Otherwise the run ends at the value before it and the next run starts
        // there. Example: [9, 10] differs in length and gives 9,10.
        prefix1 = getNonNumericPrefix(v1, v2);
        suffix1 = getNonNumericSuffix(v1, v2);
        String vPrev = v1 ;
        while(current < values.size()) {
          vn = values.get(current);
          String prefix2 = getNonNumericPrefix(v1, vn) ;
          String suffix2 = getNonNumericSuffix(v1, vn) ;
          if(!prefix1.equals(prefix2)) {
              start = current ;
              vn = values.get(current - 1);
              break ;
          } else if(!suffix1.equals(suffix2)) {
              start = current ;
              vn = values.get(current - 1);
              break ;
          } else if(v1.length() != vn.length()) {
              start = current ;
              vn = values.get(current - 1);
              break ;          
          } else {
            if(isNextInSequence(vPrev, vn)) {
              ++current ;
              vPrev = vn ;
              continue ;
            } else {
              start = current ;               
              // we are at a break and need to close the loop
              if(current != 0) {
                vn = values.get(current - 1) ;
              } else {
                vn = values.get(current) ;
              }
              break ;
            }
          }
        }
        // If the inner loop ran off the end, vn is the last value and current equals the size,
        // which also ends the outer loop.
        addResult(sb, vn, v1);          
      } while (current < values.size());
    }
    
    return sb.toString(); 
  }
  
  /**
   * Appends v1 to the comma-separated result, followed by -vn when the run's first and last values
   * differ.
   */
  public static void addResult(StringBuffer sb, String vn, String v1) {
    if(sb.length() != 0) {
      sb.append(",") ;
    }
    sb.append(v1) ;
    if(v1.equals(vn) == false) {
      sb.append("-") ;
      sb.append(vn) ;
    }         
  }

  /**
   * True when next equals prev, or when next is one step above prev at their first differing
   * position; a blank in prev counts as the step before 0 or A, so blank followed by A counts as
   * next. Only the first differing position is checked, and strings of different length show no
   * difference and return true.
   */
  private static boolean isNextInSequence(String prev, String next) {
      int[] diffArray = getDiffArray(prev, next);
      int pos = -1 ;
      for(int p = 0; p < diffArray.length; ++p) {
        if(diffArray[p] != 0) {
          pos = p ;
          break ;
        }
      }
      
      if(pos == -1) {
          return true ;
      }
              
      char cStart ;
      if(prev.charAt(pos) == ' ') {
        if(Character.isDigit(next.charAt(pos))) {
          cStart = '0' ;
        } else {
          cStart = 'A' ;
        }
        diffArray[pos] = next.charAt(pos) - cStart + 1 ;
      }
      
      if(diffArray[pos] == 1) {
        return true ;
      } else {
        return false ;
      }
  }
}
