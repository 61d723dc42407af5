/*
 * Minimal get/put contract; LruCache is its bounded implementation.
 */
package com.jalvora.histor.network.server.Cache;

/**
 * A small key/value cache (see LruCache).
 */
public interface Cache<K, V> {

    V get(K key);

    void put(K key, V value);
}
