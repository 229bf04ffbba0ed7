/*
 * LinkedHashMap that drops its least recently used entry once it holds more than maxSize entries.
 */
package gr.cydetro.tool;

import java.util.LinkedHashMap;
import java.util.Map;

class LruCache<K, V> extends LinkedHashMap<K, V> {

	private final int maxSize;

	LruCache(int maxSize) {
		// The third argument true orders entries by access, so get moves a key to the end and the
		// eldest entry is the least recently used.
		super(computeCapacity(maxSize), 0.6f, true);
		this.maxSize = maxSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		// Checked after each insert; with maxSize 6 the seventh distinct put evicts the entry
		// touched longest ago.
		return size() > maxSize;
	}

	/**
	 * Sizes the table so maxSize entries fit under the 0.6 load factor: 7 gives (int) 11.67 = 11
	 * plus 2, so 13; 0 gives 2; a negative size throws.
	 */
	private static int computeCapacity(int initialCapacity) {
		if (initialCapacity < 0) {
			throw new IllegalArgumentException("capacity must not be negative: " + initialCapacity);
		}
		final float loadFactor = 0.6f;
		int result = (int) (initialCapacity / loadFactor);
		return result + 2;
	}

}
