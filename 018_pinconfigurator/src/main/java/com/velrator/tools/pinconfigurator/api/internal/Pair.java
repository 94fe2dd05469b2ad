/*
 * Holds two final references set once in the constructor. equals and hashCode both go through
 * Objects, so a null key or value is allowed and two pairs of nulls are equal.
 */
package com.velrator.tools.pinconfigurator.api.internal;

import java.util.Objects;

/**
 * An immutable key and value. Two pairs are equal when both their keys and values are equal, so
 * pairs can be collected in sets and used as map keys.
 */
public class Pair<K, V> {

	private final K key;
	private final V value;

	public Pair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// instanceof ignores type arguments, so pairs with equal contents are equal whatever their
		// declared types.
		if (!(obj instanceof Pair)) {
			return false;
		}
		Pair<?, ?> other = (Pair<?, ?>) obj;
		return Objects.equals(key, other.key) && Objects.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, value);
	}

	@Override
	public String toString() {
		// Prints as "key=value", with "null" for a missing part.
		return key + "=" + value; //$NON-NLS-1$
	}
}
