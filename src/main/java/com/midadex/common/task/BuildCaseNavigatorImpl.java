package com.midadex.common.task;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.html.HtmlBorderedTable;
import com.midadex.framework.html.HtmlHelper;
import com.midadex.framework.html.HtmlRoot;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.IStandaloneTask;

import java.io.PrintWriter;
import java.util.Date;
import java.util.List;

/**
 * A Midadex Task that writes an HTML table listing all case names.
 */
public class BuildCaseNavigatorImpl implements IStandaloneTask {

  /**
   * The task implementation method with the specialized TaskSupport Interface.
   *
   * @param support the support
   * @return success or failure
   * @throws Exception the exception
   */
  @Override
  public TaskStatus execute(ITaskSupport support) throws Exception {

    List<String> cases = support.getCases();

    PrintWriter out = support.getSupplementalPrintWriter("target-path");

    // The title embeds the current date, so the output differs between runs.
    HtmlRoot html = HtmlHelper.getRoot("Case Navigator - " + new Date(), out);
    HtmlBorderedTable table = html.addTable("Case Name");

    // One single-cell row per case, in the order getCases returns. An empty list still writes the
    // page and the table.
    for (String caseName : cases) {
      table.addRow().addCell().addContent(caseName);
    }

    html.print();

    // Closing must follow print, or the page is not fully written.
    support.flushAndClose(out);

    return new TaskStatus();
  }

  /**
   * Return true, if this task has to run once, regardless how often the engine is called.
   *
   * @return true, if is run once
   */
  @Override
  public boolean isRunOnce() {
    return true;
  }

  /**
   * Return true, if this task has always to run independent from the engine call mode.
   *
   * @return true, if is always execute
   */
  @Override
  public boolean isAlwaysExecute() {
    return false;
  }
}
