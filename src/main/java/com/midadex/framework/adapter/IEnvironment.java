package com.midadex.framework.adapter;

/**
 * The environment of the workflow that runs a task.
 */
public interface IEnvironment {

	/** True when the workflow runs its validations. */
	boolean isValidating();
}
