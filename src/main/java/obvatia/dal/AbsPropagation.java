package obvatia.dal;

/**
 * How a method annotated with AbsTransactional/AbsServerTransactional joins the transactions of
 * its thread (see AbsTransactionAspect).
 */
public enum AbsPropagation {
	/** Runs in the current transaction, if any; never opens, commits or rolls back one. */
	SUPPORTS,
	/** Joins the current transaction; opens a new one when the thread has none. */
	REQUIRED,
	/**
	 * Joins the current transaction behind a savepoint: a NestedTransactionProcessException rolls
	 * back to the savepoint only. Opens a new transaction when the thread has none.
	 */
	NESTED,
	/** Always opens a new transaction with its own connection. */
	REQUIRES_NEW
}
