/*
 * Wraps the framework plug-in call around WrapHtmlPreImpl, passing it the input and output
 * adapters bundled in a TaskSupportImpl.
 */
package com.midadex.common.file.task;

import com.midadex.common.task.impl.WrapHtmlPreImpl;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.metrics.TaskSupportImpl;

/**
 * Implements a plug-in that delegates to {@link WrapHtmlPreImpl}.
 *
 */
public class WrapHtmlPre 
	implements IFrameworkGraphene, CoreConstants
{
	public WrapHtmlPre()
	{
	}

	public TaskStatus execute( 
			IAdapterInput source, 
			IAdapterOutput target, IEnvironment parm) throws Exception
	{
		// A fresh support object and implementation are built on every call, so nothing persists
		// in the plug-in between runs.
		ITaskSupport support = new TaskSupportImpl(source, target);
		WrapHtmlPreImpl wrapHtmlPre = new  WrapHtmlPreImpl();
		return wrapHtmlPre.execute(support);
	}


}
