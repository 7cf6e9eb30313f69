package com.midadex.framework.utilities.exception;

/**
 * Thrown by a member that has no implementation.
 */
public class NotImplementedException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
