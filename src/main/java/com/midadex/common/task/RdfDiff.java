package com.midadex.common.task;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.enumeration.TestDirecttion;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.utilities.FileUtilities;
import com.midadex.framework.utilities.unittest.RdfNameParser;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * A Midadex Task that compares the vertices of two RDF files and logs the differences.
 */
public class RdfDiff implements IFrameworkGraphene, CoreConstants {

  /** The Constant OLD. */
  private static final String OLD = "old";

  /** The count of differences */
  private int _count = 0;

  /**
   * The execute method of this tasks.
   *
   * @param source the source adapter
   * @param target The (result-)sink adapter
   * @param parm The task parameter
   * @return task status
   * @throws Exception Common exception type
   */
  @Override
  public TaskStatus execute(IAdapterInput source, IAdapterOutput target, IEnvironment parm)
      throws Exception {

    // Each direction rereads both files. An exception in one direction stops the remaining
    // directions and is only logged, so the task still returns a normal status.
    try {
      // Directions run in enum declaration order.
      for (TestDirecttion direction : TestDirecttion.values()) {
        processComparison(source, direction);
      }
    } catch (Exception e) {
      CoreLogger.error("RdfDiff/" + e.getMessage());
    }

    return new TaskStatus();
  }

  /**
   * Process comparison.
   *
   * @param source the source
   * @param direction the direction
   * @throws IOException Signals that an I/O exception has occurred.
   * @throws ParserConfigurationException the parser configuration exception
   * @throws SAXException the SAX exception
   */
  private void processComparison(IAdapterInput source, TestDirecttion direction)
      throws IOException, ParserConfigurationException, SAXException {

    String name1 = source.getParameterValue("file1");
    // File names are canonicalized and then resolved under the adapter root.
    File fileA =
        new File(source.getRoot() + FileUtilities.cannonicalizePath(name1, true, false));

    String name2 = source.getParameterValue("file2");
    File fileB =
        new File(source.getRoot() + FileUtilities.cannonicalizePath(name2, true, false));

    CoreLogger.println("-------------------------");
    CoreLogger.println("Comparing : " + direction);
    CoreLogger.println(fileA.getCanonicalPath());
    CoreLogger.println(fileB.getCanonicalPath());
    CoreLogger.println("   ...");

    RdfNameParser parserA = new RdfNameParser();
    RdfNameParser parserB = new RdfNameParser();

    // The labels "old" and "new" appear in every difference line.
    VertexNameList listA = new VertexNameList(parserA, fileA, OLD);
    VertexNameList listB = new VertexNameList(parserB, fileB, "new");

    if (direction == TestDirecttion.OLD_TO_NEW) {
      // The counter is reset per direction, so each total covers only that comparison.
      this._count = 0;

      compareLists(listA, listB, direction);

      CoreLogger.println("Total Differences : " + this._count);

    } else if (direction == TestDirecttion.NEW_TO_OLD) {
      this._count = 0;

      compareLists(listB, listA, direction);

      CoreLogger.println("Total Differences : " + this._count);

    } else if (direction == TestDirecttion.BOTH) {
      this._count = 0;

      compareLists(listA, listB, direction);
      compareLists(listB, listA, direction);

      // In BOTH mode each property or relation difference of a shared vertex is counted in both
      // passes, and a missing vertex counts twice in its one pass, so halving offsets that. For
      // example, 3 such differences count as 6 and are reported as 3.
      this._count /= 2;
      CoreLogger.println("Total Differences : " + this._count);
    }
  }

  /**
   * Compare lists.
   *
   * @param listA the list A
   * @param listB the list B
   * @param direction the direction
   */

  private void compareLists(VertexNameList listA, VertexNameList listB, TestDirecttion direction) {

    Set<String> lA = listA.getList();
    Set<String> lB = listB.getList();

    // Differences for one vertex are buffered and printed as one block; vertices without
    // differences print nothing.
    for (String name : lA) {

      StringWriter sw = new StringWriter();
      PrintWriter out = new PrintWriter(sw);

      String nameListA = listA.getName();
      String nameListB = listB.getName();

      // A vertex missing on the other side counts once (twice in BOTH mode, which halves its
      // total), and its properties and relations are not compared.
      if (!lB.contains(name)) {

        out.println("Found in " + nameListA + ", missing in " + nameListB + " : " + name);
        this._count += direction == TestDirecttion.BOTH ? 2 : 1;

      } else {

        Set<String> propListA = listA.getPropMap(name);
        Set<String> propListB = listB.getPropMap(name);

        Set<String> relListA = listA.getRelMap(name);
        Set<String> relListB = listB.getRelMap(name);

        // In BOTH mode, entries missing from either side are reported, not only those missing from
        // B.
        if (direction == TestDirecttion.BOTH) {

          // properties and relations, both ways
          compareSubList(nameListA, nameListB, propListA, propListB, name, out);
          compareSubList(nameListB, nameListA, propListB, propListA, name, out);

          compareSubList(nameListA, nameListB, relListA, relListB, name, out);
          compareSubList(nameListB, nameListA, relListB, relListA, name, out);

        } else {

          // properties and relations
          compareSubList(nameListA, nameListB, propListA, propListB, name, out);
          compareSubList(nameListA, nameListB, relListA, relListB, name, out);
        }
      }

      sw.flush();
      out.flush();

      String result = sw.toString();

      if (result.length() != 0) {
        CoreLogger.println(result);
      }
    }
  }

  /**
   * Compare sub list.
   *
   * @param nameListA the name list A
   * @param nameListB the name list B
   * @param relListA the rel list A
   * @param relListB the rel list B
   * @param nameVertex the vertex's name
   * @param out the out
   */
  private void compareSubList(String nameListA, String nameListB, Set<String> relListA,
      Set<String> relListB, String nameVertex, PrintWriter out) {

    // A null set on the left reports nothing. A null set on the right reports every left entry as
    // missing.
    if (relListA != null) {
      for (String edge : relListA) {

        if (relListB == null || !relListB.contains(edge)) {
          this._count++;
          out.println("Found in " + nameListA + ", missing  in " + nameListB + " : " + nameVertex
              + "->" + edge);
        }
      }
    }
  }
}
