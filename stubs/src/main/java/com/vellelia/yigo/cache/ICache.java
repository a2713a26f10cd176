package com.vellelia.yigo.cache;

/**
 * Stand-in for the host platform: a named cache handed out by CacheFactory.
 */
public interface ICache<T> {

	T get(String key);

	void put(String key, T value);
}
