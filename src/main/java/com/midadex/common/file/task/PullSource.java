/*
 * Pulls the source through PullSourceImpl, which gets the input and output adapters wrapped in a
 * CommonSupport, and returns that call's status.
 */
package com.midadex.common.file.task;

import com.midadex.common.CommonSupport;
import com.midadex.common.file.PullSourceImpl;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.metrics.TaskSupportImpl;

/**
 * Pulls the source from the input adapter.
 *
 */
public class PullSource
	implements CoreConstants, IFrameworkGraphene
{

	public PullSource(  )
	{

	}

	public TaskStatus execute( 
			IAdapterInput source, 
			IAdapterOutput target, 
			IEnvironment parm) throws Exception
	{
		PullSourceImpl pullSource = new PullSourceImpl();
		// CommonSupport is held through the TaskSupportImpl type, which this assignment needs it
		// to extend, and it wraps the same source and target pair.
		TaskSupportImpl support = new CommonSupport( source, target);
		return pullSource.execute(support);
	}

	
	
}
