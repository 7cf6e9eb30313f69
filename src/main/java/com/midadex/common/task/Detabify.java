package com.midadex.common.task;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.utilities.FileWalker;

import java.io.PrintWriter;

/**
 * A Midadex Task that copies the source lines, replacing each tab with four spaces.
 */
public class Detabify implements IFrameworkGraphene, CoreConstants {

  /**
   * The execute method of this task.
   * 
   * @param source the source adapter
   * @param target The (result-)sink adapter
   * @param parm The task parameter
   * @throws Exception Common exception type
   */
  @Override
  public TaskStatus execute(IAdapterInput source, IAdapterOutput target, IEnvironment parm)
      throws Exception {

    TaskStatus result = new TaskStatus();

    PrintWriter out = target.getPrintWriter();
    FileWalker fw = new FileWalker(source.getStream());

    while (fw.hasNext()) {
      // Each tab becomes exactly four spaces, not padding to a tab stop: "ab\tc" becomes "ab
      // c". The writer is left open for the adapter.
      out.println(fw.next().replace("\t", "    "));
    }

    return result;
  }
}
