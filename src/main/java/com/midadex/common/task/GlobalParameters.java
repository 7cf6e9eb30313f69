/*
 * Adapts the adapter-based task call to GlobalParametersImpl: wraps the source and target in a
 * TaskSupportImpl and returns whatever status the implementation's execute gives.
 */
package com.midadex.common.task;

import com.midadex.common.task.impl.GlobalParametersImpl;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.metrics.TaskSupportImpl;

public class GlobalParameters implements CoreConstants, IFrameworkGraphene {

  public TaskStatus execute(IAdapterInput source, IAdapterOutput target, IEnvironment parm)
      throws Exception {
    // parm is not passed on; only the two adapters reach the implementation.
    ITaskSupport support = new TaskSupportImpl(source, target);

    GlobalParametersImpl globalParameters = new GlobalParametersImpl();

    return globalParameters.execute(support);
  }
}
