package com.midadex.framework.adapter;

/**
 * A custom behaviour given to a group of tasks by the environment.
 */
public interface ICustomBehavior {
}
