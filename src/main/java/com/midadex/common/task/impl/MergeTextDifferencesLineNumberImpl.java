package com.midadex.common.task.impl;

import com.midadex.common.compare.TextDifference;
import com.midadex.common.compare.TextDifferenceMap;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;
import com.midadex.framework.utilities.FileWalker;

import java.io.PrintWriter;

/**
 * Reads in 2 files. Produces a result report.<br>
 * Input = two files<br>
 * <ui>
 * <li>First file contains text content from source</li>
 * <li>Second file contains changes to the first, matched by line number</li>
 * </ui>
 *
 */
public class MergeTextDifferencesLineNumberImpl implements CoreConstants, IStandaloneTask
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
    final TextDifferenceMap listDifferences = support.getOrCreateSupplementalJsonSource("source-json", TextDifferenceMap.class) ;
    final FileWalker fw1       = new FileWalker (support.getSource().getStream()) ;    
    final PrintWriter out      = support.getPrintWriter() ;
    int lineNumber = 0 ;
    while (fw1.hasNext())
    {
      lineNumber++ ;
      // Prints progress to stdout every 100000 lines.
      if (lineNumber%100000==0) { System.out.println(lineNumber) ; }
      String text1 = fw1.next() ;
      String text2 = getModification (listDifferences, lineNumber, text1) ;
      if (text2 != null) { out.println(text2) ; }
      else               { out.println(text1) ; }
    }
    support.flushAndClose (out) ;
    return new TaskStatus() ;
  }

  private String getModification (TextDifferenceMap listDifferences, int lineNumber, String text1)
  {
    // Looked up by text first. Identical text on other lines stays unchanged, because the line
    // number must also match.
    TextDifference td = listDifferences.get(text1) ;
    if (td != null)
    {

      // lineNumber is autoboxed for the comparison. On a match, the entry's text2 lines are
      // written in place of the input line.
      if (td.getLineNumber().equals(lineNumber)) { return String.join(System.lineSeparator(), td.getText2()) ; }
      else { return null ; }
    }
    else { return null ; }
  }
  
  @Override
  public boolean isRunOnce()        { return false; }


  @Override
  public boolean isAlwaysExecute() { return false; }	
  

}
