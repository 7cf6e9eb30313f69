/*
 * Rewrites a text file line by line, using a JSON map of differences keyed by line text. Each
 * input line is looked up in the map. When an entry's first text equals the line, its replacement
 * lines are written in its place, otherwise the line is copied unchanged. The output can therefore
 * grow, shrink or lose lines.
 */
package com.midadex.common.task.impl;

import com.midadex.common.compare.TextDifference;
import com.midadex.common.compare.TextDifferenceMap;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.FileWalker;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads in 2 files. Produces a result report.<br>
 * Input = two files<br>
 * <ui>
 * <li>First file contains text content from source</li>
 * <li>Second file contains changes to the first, and must replace the source</li>
 * </ui>
 *
 */
public class MergeTextDifferencesImpl implements CoreConstants, IStandaloneTask
{

  /**
   * Execute.
   *
   * @param support the support
   * @return the task status
   * @throws Exception the exception
   */
  @Override
  public TaskStatus execute (ITaskSupport support) throws Exception
  {
    // Keys are whole line texts, so identical lines anywhere in the file all get the same
    // replacement.
    final TextDifferenceMap differencesMap = support.getOrCreateSupplementalJsonSource("source-json", TextDifferenceMap.class) ;
    final FileWalker fw1       = new FileWalker (support.getSource().getStream()) ;    
    final PrintWriter out      = support.getPrintWriter() ;
    int lineNumber = 0 ;
    while (fw1.hasNext())
    {
      lineNumber++ ;
      // Progress is printed to standard output every 100000 lines.
      if (lineNumber%100000==0) { System.out.println(lineNumber) ; }
      String text1 = fw1.next() ;
      List<String> text2 = getModification (differencesMap, lineNumber, text1) ;
      if (text2 != null) 
      {
        // One input line can become several; an entry with an empty replacement list prints
        // nothing, so the line is removed.
        for (String text : text2)
        {
          out.println(text) ;
        }

      }
      else
      {
        out.println(text1) ;
      }
    }
    support.flushAndClose (out) ;
    return new TaskStatus() ;
  }

  private List<String> getModification (TextDifferenceMap differencesMap, int lineNumber, String text1)
  {
    // Lookup is by exact line content; the line number plays no part in choosing a match.
    TextDifference td = differencesMap.get(text1) ;
    if (td != null)
    {
      final String postfix;
      // The marker is appended to every replacement line of an ambiguous entry, e.g. "x" becomes
      // "x - Ambigous".
      if (td.isAmbigous()) { postfix = " - Ambigous" ; }
      else                 { postfix = "" ; }
      // Even when the key matches, the entry's stored first text must equal the line, or the
      // original line is kept.
      if (td.getText1().equals(text1)) 
      {
        List<String> result = new ArrayList<>() ;
        for (String item : td.getText2())
        {
          result.add(item + postfix) ;
        }
        return result ;
      }
      return null ;
    }
    else { return null ; }
  }
  
  @Override
  public boolean isRunOnce()        { return false; }


  @Override
  public boolean isAlwaysExecute() { return false; }	
  

}
