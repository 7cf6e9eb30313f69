/*
 * Loads a property grammar by delegating to LoadPropertyGrammarImpl, with the source and target
 * adapters wrapped in a TaskSupportImpl.
 */
package com.midadex.common.grammar.task;

import com.midadex.common.task.impl.LoadPropertyGrammarImpl;
import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;
import com.midadex.framework.metrics.ITaskSupport;
import com.midadex.framework.metrics.TaskSupportImpl;

/**
 * Loads a PropertyGrammar Object.
 * 
 */
public class LoadPropertyGrammar 
	implements IFrameworkGraphene, CoreConstants
{
	/**
	 * The class declares no constructor, so only the implicit public no-argument one exists.
	 */
	public TaskStatus execute( 
			IAdapterInput source, 
			IAdapterOutput target, IEnvironment parm) throws Exception
	{
		ITaskSupport support = new TaskSupportImpl(source, target);
		LoadPropertyGrammarImpl task = new LoadPropertyGrammarImpl(); 
		// The implementation's status is returned as it is.
		return task.execute(support);
	}

}
