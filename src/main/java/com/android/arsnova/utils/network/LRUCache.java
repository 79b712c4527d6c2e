/*
 * Bounded cache built on an access-ordered LinkedHashMap. get and put are both synchronized on the
 * instance because even a get reorders the map.
 */
package com.android.arsnova.utils.network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of at most maxEntries entries: adding one more drops the least recently used (read or
 * written) entry. Safe to share between threads.
 */
public class LRUCache<K, V> {

    private final LinkedHashMap<K, V> map;

    public LRUCache(final int maxEntries) {
        // The third argument, true, selects access order: a get or put moves the entry to the end,
        // so the eldest is the least recently used.
        map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // Checked after each put. With maxEntries 2, putting a third key drops the one
                // touched longest ago; zero or a negative value keeps nothing.
                return size() > maxEntries;
            }
        };
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }
}
