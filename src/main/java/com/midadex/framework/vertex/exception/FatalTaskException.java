package com.midadex.framework.vertex.exception;

/**
 * A failure after which a task cannot go on.
 */
public class FatalTaskException extends TaskException {

	private static final long serialVersionUID = 1L;

	public FatalTaskException(String message) {
		super(message);
	}
}
