package obvatia.cache;

/**
 * A cache of objects kept by a transaction while caching is switched on
 * (see obvatia.dal.Transaction#startCaching).
 */
public interface ICache {

	public Object get(Object key);

	/**
	 * Takes the object itself, not its key.
	 */
	public boolean isCached(Object value);

	public void removeFromCache(Object key);

	/**
	 * Copies into value the properties of the cached object with the same key.
	 */
	public void copyValues(Object value, long id) throws Exception;

	public void addToCache(Object value);

	/**
	 * The one-argument form leaves deriving the key to the implementation.
	 */
	public void addToCache(Object key, Object value);

	public void clear();

	public void initialize();
}
