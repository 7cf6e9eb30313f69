/*
 * Applies an optional cache-threshold parameter to the graph named by vertex-field and calls
 * setCacheThreshold only for a positive whole number; when no graph is found under that ID, it
 * logs a fatal message instead.
 */
package com.midadex.common.task;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.log.CoreLogger;
import com.midadex.framework.vertex.Graph;
import com.midadex.framework.vertex.factory.GraphContainer;

public class SetupDBGraphCache implements IFrameworkGraphene, CoreConstants
{

  /**
   * Parameters: vertex-field
   */
  public TaskStatus execute(final IAdapterInput source, final IAdapterOutput target, final IEnvironment parm)
    throws Exception
  {
    TaskStatus result = new TaskStatus();

    String fieldID = source.getParameterValue("vertex-field");
    Graph graph = GraphContainer.getInstance().getGraph(fieldID);

    if (graph != null) {
      int cacheThresHold = 0;
      // A missing or empty parameter leaves 0; text that parseInt rejects, such as "abc", is
      // caught and also gives 0, while " 500 " is trimmed to 500.
      try {
        String cache = source.getParameterValue("cache-threshold");
        if (cache != null && cache.length() > 0) {
          cacheThresHold = Integer.parseInt(cache.trim());
        }
      } catch (Exception e) {
        cacheThresHold = 0;
      }

      String flush = source.getParameterValue("flush");
      if (flush != null && flush.equalsIgnoreCase("true")) {
      }

      // Zero and negative values leave the graph's current threshold unchanged.
      if (cacheThresHold > 0) {
        graph.setCacheThreshold(cacheThresHold);
      }
    } else {
      CoreLogger.fatal("Unable to access vertex field =\"" + fieldID + "\" !");
    }
    return result;
  }
}
