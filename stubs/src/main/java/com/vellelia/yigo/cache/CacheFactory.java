package com.vellelia.yigo.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host platform: named caches kept in memory for the life of the program; the
 * same name gives the same cache.
 */
public class CacheFactory {

	private static final CacheFactory INSTANCE = new CacheFactory();

	private final Map<String, ICache<?>> caches = new ConcurrentHashMap<>();

	public static CacheFactory getInstance() {
		return INSTANCE;
	}

	@SuppressWarnings("unchecked")
	public <T> ICache<T> createCache(String name) {
		return (ICache<T>) caches.computeIfAbsent(name, n -> new MemoryCache<T>());
	}

	private static class MemoryCache<T> implements ICache<T> {

		private final Map<String, T> values = new ConcurrentHashMap<>();

		@Override
		public T get(String key) {
			return values.get(key);
		}

		@Override
		public void put(String key, T value) {
			values.put(key, value);
		}
	}
}
