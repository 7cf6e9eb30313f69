/*
 * Holds a name and a value, both exposed to Gson, that do not change after the pair is made.
 * Equality, hashing and ordering all use both parts.
 */
package com.midadex.framework.schema;

import com.google.gson.annotations.Expose;

import java.util.Comparator;
import java.util.Objects;

/**
 * A name with a value. Pairs are equal when both parts are, and sort by name, then value.
 */
public class NameValuePair<N extends Comparable<N>, V extends Comparable<V>> implements Comparable<NameValuePair<N, V>> {

	@Expose
	private final N name;
	@Expose
	private final V value;

	public NameValuePair(N name, V value) {
		this.name = name;
		this.value = value;
	}

	public N getName() {
		return name;
	}

	public V getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof accepts pairs of any type arguments, so pairs with equal parts are equal
		// whatever their declared types.
		return o instanceof NameValuePair && Objects.equals(name, ((NameValuePair<?, ?>) o).name)
				&& Objects.equals(value, ((NameValuePair<?, ?>) o).value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, value);
	}

	@Override
	public int compareTo(NameValuePair<N, V> o) {
		// A null part sorts before any other: (null, "b") comes before ("a", "a"), and ("a", null)
		// before ("a", "x").
		return Comparator.comparing((NameValuePair<N, V> p) -> p.name, Comparator.nullsFirst(Comparator.<N>naturalOrder()))
				.thenComparing(p -> p.value, Comparator.nullsFirst(Comparator.<V>naturalOrder())).compare(this, o);
	}
}
