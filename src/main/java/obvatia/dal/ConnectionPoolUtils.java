package obvatia.dal;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The transactions that hold a pooled connection, by their unique id; used to find and release
 * them when the pool is shut down.
 */
public class ConnectionPoolUtils {

	private static final ConcurrentHashMap<String, Transaction> transPool = new ConcurrentHashMap<String, Transaction>();

	private ConnectionPoolUtils() {
	}

	public static void addInTransPool(String uniqueID, Transaction trans) {
		transPool.put(uniqueID, trans);
	}

	public static void removeFromTransPool(String uniqueID) {
		transPool.remove(uniqueID);
	}

	/**
	 * Rolls back and forgets every registered transaction.
	 */
	public static void clearTransPool() {
		for (Transaction t : transPool.values()) {
			try {
				// Rolled back before release, so uncommitted work is not left on a connection that
				// goes back to the pool.
				t.internalRollback();
			} catch (Exception e) {
				// the connection may already be gone while the pool shuts down
			}
			// The transaction is marked free even when its rollback failed, so none stays in use
			// after the pool is cleared.
			t.setInUse(false);
		}
		transPool.clear();
	}
}
