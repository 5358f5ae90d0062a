package obvatia.cache;

import java.util.HashMap;

/**
 * A plain keyed cache of values for one process (for example the results of repeated lookups of
 * an invoice run); initialize() empties it for a new run.
 */
public class Cache {

	/**
	 * This is not thread-safe. get returns null both for a missing key and for a stored null, so
	 * use containsKey to tell them apart.
	 */
	private final HashMap<String, Object> values = new HashMap<String, Object>();

	/**
	 * Same effect as clear(). It empties the cache for a new run.
	 */
	public void initialize() {
		values.clear();
	}

	public void clear() {
		values.clear();
	}

	public boolean containsKey(String key) {
		return values.containsKey(key);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}
}
