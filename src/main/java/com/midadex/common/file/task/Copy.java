/*
 * Adapts the framework plug-in call to CopyImpl: the source and target adapters are wrapped in a
 * TaskSupportImpl, and the CopyImpl result is returned unchanged.
 */
package com.midadex.common.file.task;

import com.midadex.common.task.impl.CopyImpl;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.metrics.TaskSupportImpl;

/**
 * Implements a plug-in for a trivial copy between file streams.
 * This copy does not remove any lines.
 *
 */
public class Copy 
	implements IFrameworkGraphene, CoreConstants
{

	public Copy()
	{

	}
	
	public TaskStatus execute( IAdapterInput source, 
			IAdapterOutput target, IEnvironment parm) throws Exception
	{
		// Both objects are created on each call and the class has no fields, so no state carries
		// over between executions.
		ITaskSupport support = new TaskSupportImpl(source, target);
		CopyImpl copy = new CopyImpl();
		return copy.execute(support);
	}


}
