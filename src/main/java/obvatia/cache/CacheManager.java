package obvatia.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * The caches of one transaction, by cache type. Caching starts with startCaching(type) and stops
 * (all caches cleared) with stopCaching().
 */
public class CacheManager {

	/** The cache of persistent objects read by their PD classes (ObjectsCache). */
	public static final int OBJECTS = 3;

	/**
	 * Guarded by this object's lock; every public method is synchronized.
	 */
	private final Map<Integer, ICache> caches = new HashMap<Integer, ICache>();

	/**
	 * Returns the cache of the given type, creating it on first use.
	 */
	public synchronized ICache getCache(int type) {
		ICache cache = caches.get(type);
		if (cache == null) {
			cache = createCache(type);
			caches.put(type, cache);
		}
		return cache;
	}

	/**
	 * Starting a type that is already cached empties its cache.
	 */
	public synchronized void startCaching(int type) {
		getCache(type).initialize();
	}

	/**
	 * Empties and disables every cache.
	 */
	public synchronized void stopCaching() {
		for (ICache cache : caches.values()) {
			cache.clear();
		}
		// Dropping the caches means the next getCache builds a new, empty one.
		caches.clear();
	}

	private ICache createCache(int type) {
		switch (type) {
			case OBJECTS:
				return new ObjectsCache();
			// OBJECTS is the only known type; any other type throws on its first getCache.
			default:
				throw new IllegalArgumentException("Unknown cache type " + type);
		}
	}
}
