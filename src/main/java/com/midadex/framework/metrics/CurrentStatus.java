package com.midadex.framework.metrics;

/**
 * The state of a task's run.
 */
public class CurrentStatus {

	/** An action on the run's state. */
	public enum Action {
	}
}
