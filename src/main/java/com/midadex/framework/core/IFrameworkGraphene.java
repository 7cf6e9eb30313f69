package com.midadex.framework.core;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;

/**
 * A task plug-in, run by the workflow on each source of its batch.
 */
public interface IFrameworkGraphene {

	TaskStatus execute(IAdapterInput source, IAdapterOutput target, IEnvironment parm) throws Exception;
}
