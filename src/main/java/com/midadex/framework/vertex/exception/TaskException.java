package com.midadex.framework.vertex.exception;

/**
 * An unchecked failure of a task.
 */
public class TaskException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TaskException(String message) {
		super(message);
	}

	public TaskException(Exception cause) {
		super(cause);
	}
}
