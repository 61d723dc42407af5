/*
 * Wraps an access-ordered LinkedHashMap, so each get or put marks an entry as recent and each put
 * may evict the eldest one.
 */
package com.jalvora.histor.network.server.Cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps at most maxSize entries; the least recently used one is dropped first.
 */
public class LruCache<K, V> implements Cache<K, V> {

    private final Map<K, V> map;

    public LruCache(final int maxSize) {
        // accessOrder true makes get reorder entries, so even reads change the map, which is why
        // get is synchronized too. With maxSize 2: put a, put b, get a, put c drops b.
        map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxSize;
            }
        };
    }

    @Override
    public synchronized V get(K key) {
        return map.get(key);
    }

    @Override
    public synchronized void put(K key, V value) {
        map.put(key, value);
    }
}
