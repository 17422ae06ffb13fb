package argo.common.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;

/**
 * Map that keeps its keys in the order they were first put.
 */
public class LinkedMap<K, V> {

	private LinkedHashMap<K, V> inner = new LinkedHashMap<K, V>();

	public V put(K key, V value) {
		return inner.put(key, value);
	}

	public V get(K key) {
		return inner.get(key);
	}

	public Enumeration<K> keys() {
		return Collections.enumeration(inner.keySet());
	}
}
