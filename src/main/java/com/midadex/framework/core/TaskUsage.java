package com.midadex.framework.core;

/**
 * How a task uses its output adapter.
 */
public class TaskUsage {
}
