/*
 * Adapter entry point that builds a CobolSupport from the framework input and output and delegates
 * the whole task to ReverseTokenizeImpl, returning its TaskStatus unchanged.
 */
package com.midadex.common.legacy.tools.task;

import com.midadex.common.legacy.tools.task.impl.ReverseTokenizeImpl;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.metrics.TransitionalConstants;
import com.midadex.framework.standalone.CobolSupport;

public class ReverseTokenize implements IFrameworkGraphene, CoreConstants, TransitionalConstants
{
    public TaskStatus execute(IAdapterInput source, IAdapterOutput target, IEnvironment parm) throws Exception
    {
    	// A new support and a new implementation object are built on every call, so no state
    	// carries between files through this class.
    	ITaskSupport support =  new CobolSupport(source,target);
    	ReverseTokenizeImpl reverseTokenize = new ReverseTokenizeImpl();
    	return reverseTokenize.execute(support);
    }

}
