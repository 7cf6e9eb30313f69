package com.midadex.common.file.task;

import com.midadex.framework.TaskStatus;
import com.midadex.framework.adapter.IEnvironment;
import com.midadex.framework.constants.CoreConstants;
import com.midadex.framework.core.IAdapterInput;
import com.midadex.framework.core.IAdapterOutput;
import com.midadex.framework.core.IFrameworkGraphene;

/**
 * Takes a source and generates a target that feeds a training application.
 * The original source becomes the training set and the desired target is that
 * set applied to newly generated target set.
 * 
 */
public class DefineTrainingSet 
	implements IFrameworkGraphene, CoreConstants
{

	public DefineTrainingSet()
	{

	}

	public TaskStatus execute( 
			final IAdapterInput source, 
			final IAdapterOutput target,
			IEnvironment parm) throws Exception
			{
		TaskStatus result = new TaskStatus();
		String targetPath 		= target.getRootDirectory();
		String targetExt		= target.getExtension();
		
		// Republishes this task's own source-training-set parameter under the same name in the
		// global parameters.
		source.addToGlobalParameters("source-training-set", 
				source.getParameterValue("source-training-set"));
		
		source.addToGlobalParameters("target-training-set", 
				"/" + targetPath + "/*." + targetExt);
		
		return result;
	}

}
