package com.midadex.framework.utilities;

/**
 * Holds one value that code called later, such as a loop body, can read and replace.
 */
public class ContentContainer<T> {

	private T value;

	public ContentContainer(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	/** The value of a counting container. */
	public Integer getCount() {
		return (Integer) value;
	}

	/** Adds one to a counting container. */
	@SuppressWarnings("unchecked")
	public void increment() {
		value = (T) Integer.valueOf(getCount() + 1);
	}
}
