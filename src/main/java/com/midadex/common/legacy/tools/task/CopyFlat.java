/*
 * Adapter entry point that wraps the framework input and output in a generic TaskSupportImpl and
 * runs CopyFlatImpl, passing its TaskStatus straight back.
 */
package com.midadex.common.legacy.tools.task;

import com.midadex.common.legacy.tools.task.impl.CopyFlatImpl;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.metrics.TaskSupportImpl;

public class CopyFlat implements IFrameworkGraphene, CoreConstants
{
    public TaskStatus execute(IAdapterInput source, IAdapterOutput target, IEnvironment parm) throws Exception
    {
    	// The parameter object is not passed on; CopyFlatImpl reads its filter through the support
    	// object instead.
    	ITaskSupport support =  new TaskSupportImpl(source,target);
    	CopyFlatImpl copyFlat = new CopyFlatImpl();
    	return copyFlat.execute(support);
    }
}
