package com.midadex.framework.adapter;

/**
 * The environment of the workflow that runs a task.
 */
public interface IEnvironment {
}
