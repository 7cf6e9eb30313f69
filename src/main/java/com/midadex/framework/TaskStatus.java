package com.midadex.framework;

/**
 * The status a task returns from its execute method.
 */
public class TaskStatus {
}
