/*
 * Adapter entry point that wraps the framework input and output in a CobolSupport and hands the
 * work to CopyImpl, returning its TaskStatus unchanged.
 */
package com.midadex.common.legacy.tools.task;

import com.midadex.common.legacy.tools.task.impl.CopyImpl;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.standalone.CobolSupport;

public class Copy implements IFrameworkGraphene, CoreConstants
{
    public TaskStatus execute(IAdapterInput source, IAdapterOutput target, IEnvironment parm) throws Exception
    {
    	// CobolSupport supplies the ITaskSupport here, whereas CopyFlat builds a TaskSupportImpl
    	// from the same pair.
    	ITaskSupport support =  new CobolSupport(source,target);
    	CopyImpl copy = new CopyImpl();
    	return copy.execute(support);
    }
}
