package obvatia.dal.transactiondebug;

/**
 * The grouped figures of one statement with its bind variables not filled in.
 */
public class SQLWithBindingsStatistics extends SQLStatistics {

	protected SQLWithBindingsStatistics(String identifier, String sql, String sqlWithBindings, String stackTrace,
			long executionTime, String transactionInfo) {
		super(identifier, sql, sqlWithBindings, stackTrace, executionTime, transactionInfo);
	}

	/**
	 * Same columns and row format as SQLStatistics; only the statement text differs.
	 */
	public static String getDisplayColumns() {
		return SQLStatistics.getDisplayColumns();
	}
}
