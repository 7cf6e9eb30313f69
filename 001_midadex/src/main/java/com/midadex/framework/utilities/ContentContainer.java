package com.midadex.framework.utilities;

/**
 * A value that an anonymous class can change.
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
}
