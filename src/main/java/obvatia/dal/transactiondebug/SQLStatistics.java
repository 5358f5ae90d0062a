package obvatia.dal.transactiondebug;

/**
 * The grouped figures of one statement text (with one stack trace and transaction) in the
 * transaction log: number of executions and total, shortest and longest execution time (ms).
 * Type 0 is the completed statement, 1 the statement with bind variables, 2 a top statement of
 * the database.
 */
public class SQLStatistics implements SQLLogPresentation {

	/**
	 * getDisplayColumns and toString must list their columns in the same order with this
	 * separator.
	 */
	protected static final String SEPARATOR = ";";

	private final String identifier;
	private final String sql;
	private final String sqlWithBindings;
	private final String stackTrace;
	private final String transactionInfo;
	private long count;
	private long totalExecutionTime;
	private long minExecutionTime;
	private long maxExecutionTime;
	private SQLInformation sqlInformation;

	protected SQLStatistics(String identifier, String sql, String sqlWithBindings, String stackTrace, long executionTime,
			String transactionInfo) {
		this.identifier = identifier;
		this.sql = sql;
		this.sqlWithBindings = sqlWithBindings;
		this.stackTrace = stackTrace;
		this.transactionInfo = transactionInfo;
		// Counting starts at 1 with the first execution, so min and max start from a real time
		// instead of 0 or a sentinel.
		this.count = 1;
		this.totalExecutionTime = executionTime;
		this.minExecutionTime = executionTime;
		this.maxExecutionTime = executionTime;
	}

	/**
	 * The statistics of the given type (0 completed, 1 with bind variables, 2 database top SQL)
	 * with its first execution.
	 */
	public static SQLStatistics create(int type, String identifier, String sql, String sqlWithBindings, String stackTrace,
			long executionTime, String transactionInfo) {
		// Any type other than 1 or 2 gives the plain completed-statement figures.
		switch (type) {
			case 1:
				return new SQLWithBindingsStatistics(identifier, sql, sqlWithBindings, stackTrace, executionTime, transactionInfo);
			case 2:
				return new SQLTopSqlStatistics(identifier, sql, sqlWithBindings, stackTrace, executionTime, transactionInfo);
			default:
				return new SQLStatistics(identifier, sql, sqlWithBindings, stackTrace, executionTime, transactionInfo);
		}
	}

	/**
	 * Adds one more execution.
	 */
	public synchronized void update(long executionTime) {
		// Synchronized so that concurrent executions of the same statement are not lost from count
		// or totals.
		count++;
		totalExecutionTime += executionTime;
		minExecutionTime = Math.min(minExecutionTime, executionTime);
		maxExecutionTime = Math.max(maxExecutionTime, executionTime);
	}

	public static String getDisplayColumns() {
		return "Count" + SEPARATOR + "Total time" + SEPARATOR + "Average time" + SEPARATOR + "Min time" + SEPARATOR
				+ "Max time" + SEPARATOR + "SQL ID" + SEPARATOR + "SQL" + SEPARATOR + "Called from" + SEPARATOR + "Transaction";
	}

	/**
	 * Shown when executed often and long enough (TransactionDebugLogger's grouped minimums).
	 */
	@Override
	public boolean shouldBeDisplayed() {
		TransactionDebugLogger logger = TransactionDebugLogger.getInstance();
		// Both minimums must be met: a frequent but quick statement stays hidden, and so does a
		// single slow one below the count minimum.
		return count >= logger.getShowGroupedCountMin() && totalExecutionTime >= logger.getShowGroupedExecutionTimeMin();
	}

	@Override
	public String toString() {
		// The average uses integer division in ms: a total of 10 over 3 executions shows 3.
		return count + SEPARATOR + totalExecutionTime + SEPARATOR + (count == 0 ? 0 : totalExecutionTime / count) + SEPARATOR
				+ minExecutionTime + SEPARATOR + maxExecutionTime + SEPARATOR
				+ (sqlInformation == null ? "" : sqlInformation.getSqlId()) + SEPARATOR + getSql() + SEPARATOR + stackTrace
				+ SEPARATOR + transactionInfo + System.getProperty("line.separator");
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getSql() {
		return sql;
	}

	public String getSqlWithBindings() {
		return sqlWithBindings;
	}

	public long getCount() {
		return count;
	}

	public long getTotalExecutionTime() {
		return totalExecutionTime;
	}

	public SQLInformation getSqlInformation() {
		return sqlInformation;
	}

	public void setSqlInformation(SQLInformation sqlInformation) {
		this.sqlInformation = sqlInformation;
	}
}
