/*
 * Collects timing statistics for executed SQL in two maps, one grouped by the statement with bind
 * variables and one by the completed statement, each keyed by the SQL text, stack trace and
 * transaction info. updatesTotals feeds both maps. Each update trims a map once it grows past the
 * configured maximum plus a grace allowance, keeping the entries with the largest total execution
 * time. display trims both maps to the maximum and asks SQLInformation to gather per-id data and
 * five top lists. It then renders every section into one text report, sorted by descending total
 * time or by the top-list metric.
 */
package obvatia.dal.transactiondebug;

import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSStringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SQLTracker {

	/**
	 * Created lazily on the first getInstance call; after that, every caller gets this one object.
	 */
	private static SQLTracker instance = null;
	/**
	 * Example: with a configured maximum of 100, update starts trimming only when a map holds more
	 * than 5100 entries, then cuts it back to 100.
	 */
	private long cleanUpInterval = 5000;														// allow some 'grace memory' before cleanup is triggered

	/**
	 * Keyed by the composite identifier built in update; values are created through
	 * SQLStatistics.create.
	 */
	private HashMap<String, SQLStatistics> allSqlComplete = new HashMap<String, SQLStatistics>();
	private HashMap<String, SQLWithBindingsStatistics> allSqlWithBindings = new HashMap<String, SQLWithBindingsStatistics>();
	private HashMap<String, SQLInformation> allSqlInformation = new HashMap<String, SQLInformation>();
	/**
	 * Only handed on to SQLInformation.extractSQLInformation; this class never reads or writes it
	 * directly.
	 */
	private HashMap<String, String> allSqlIds = new HashMap<String, String>();
	
	
	private SQLTracker() {
		super();
	}

	public static SQLTracker getInstance() {
		if (instance == null) {
			instance = new SQLTracker();
		}
		return instance;
	}

	/**
	 * Replaces all four maps with new empty ones instead of clearing them.
	 */
	public void reset() {
		allSqlComplete = new HashMap<String, SQLStatistics>();
		allSqlWithBindings = new HashMap<String, SQLWithBindingsStatistics>();
		allSqlInformation = new HashMap<String, SQLInformation>();
		allSqlIds = new HashMap<String, String>();
	}

	public void updatesTotals(String sqlWithBindings, String sqlComplete, String stackTrace, long executionTime, String transactionInfo) {
		// Line breaks and tabs are removed before the trace is hashed, so traces that differ only
		// in those characters share an identifier.
		stackTrace = ABSStringUtils.replaceLineBreaksTabs(stackTrace, "");
		// type 1: statement with bind variables, type 0: completed statement
		update(allSqlWithBindings, 1, sqlWithBindings, sqlWithBindings, stackTrace, executionTime, transactionInfo);
		// Both calls pass sqlWithBindings as the fourth argument, so each completed-statement
		// entry also keeps its bind-variable form.
		update(allSqlComplete, 0, sqlComplete, sqlWithBindings, stackTrace, executionTime, transactionInfo);
	}

	private void update(HashMap allSql, int type, String sql, String sqlWithBindings, String stackTrace, long executionTime, String transactionInfo) {

	    synchronized (allSql) {
			// String concatenation, not addition: hash codes 12 and -5 with transaction info "T"
			// give "12-5T"; different statements whose hash codes collide with the same trace and
			// info share one entry.
			String identifier = "" + sql.hashCode() + stackTrace.hashCode() + transactionInfo;
	        SQLStatistics stat = (SQLStatistics) allSql.get(identifier);
	        if (stat == null) {
	            // A new key creates a statistic from the first execution time; a repeated key only
	            // adds the new time to the existing entry.
	            stat = SQLStatistics.create(type, identifier, sql, sqlWithBindings, stackTrace, executionTime, transactionInfo);
	            allSql.put(identifier, stat);
	        } else
	            stat.update(executionTime);
	        // Called while the map's monitor is held, so trimming cannot interleave with another
	        // update of the same map.
	        removeShortestExecutionTimeEntries(allSql, TransactionDebugLogger.getInstance().getShowGroupedMaxEntries() + cleanUpInterval);
        }
	}
	
	/**
	 * Try to reduce memory
	 * @param allSql
	 * @param maxNumberEntries
	 */
	private void removeShortestExecutionTimeEntries(HashMap allSql, long maxNumberEntries) {
		// Returning early keeps the sort off the normal path; it runs only when the limit is
		// exceeded.
		if (allSql.size() <= maxNumberEntries)
			return;
		
		try {
			List keys = new ArrayList(allSql.keySet());
			Map sqlStatistics = allSql;
			// Keys are sorted by ascending total execution time, so the cheapest entries come
			// first and are removed first.
			sortEntriesAscending(keys, sqlStatistics);
			cleanupEntries(allSql, keys);
			keys = null;	
		} catch (Exception e) {
			// Only the exception message is logged and nothing is rethrown; the map stays as it
			// was when the failure happened.
			ExceptionHandlerServer.writeInExecutedTransactionsLog(e.getMessage());
		} 
	}

	private void cleanupEntries(HashMap allSql, List keys) {
		Iterator i = keys.iterator();
		// The stop condition uses the configured maximum without the grace allowance, so a map
		// that went over it is cut back to exactly that size.
		while(allSql.size() > TransactionDebugLogger.getInstance().getShowGroupedMaxEntries()) {
			if (i.hasNext()) {
				Object k = i.next();
				allSql.remove(k);				
			}
		}
	}

	private List sortEntriesAscending(List keys, Map sqlStatistics) {
		// Keys are compared by the total execution time of their statistic; a key whose statistic
		// is missing counts as 0 and sorts first.
		Collections.sort(keys, ((left, right) -> {
				if (left == null || right == null)
					return -1;
				
				String leftKey = (String) left;
				String rightKey = (String) right;
				long leftValue = 0;
				long rightValue = 0;
				
				SQLStatistics leftStat = (SQLStatistics) sqlStatistics.get(leftKey);
				SQLStatistics rightStat = (SQLStatistics) sqlStatistics.get(rightKey);
				
				if (leftStat != null)
					leftValue = leftStat.getTotalExecutionTime();

				if (rightStat != null)
					rightValue = rightStat.getTotalExecutionTime();
				
				if (leftValue < rightValue)
					return -1;
				else if (leftValue == rightValue)
					return 0;
				return 1;
			}));
		
		return keys;
	}

	private List sortEntriesDescending(List keys, Map sqlStatistics) {
		// The same comparison as the ascending sort with the signs reversed, so the largest total
		// execution time is listed first.
		Collections.sort(keys, ((left, right) -> {
			if (left == null || right == null)
				return -1;
			
			String leftKey = (String) left;
			String rightKey = (String) right;
			long leftValue = 0;
			long rightValue = 0;
			
			SQLStatistics leftStat = (SQLStatistics) sqlStatistics.get(leftKey);
			SQLStatistics rightStat = (SQLStatistics) sqlStatistics.get(rightKey);
			
			if (leftStat != null)
				leftValue = leftStat.getTotalExecutionTime();

			if (rightStat != null)
				rightValue = rightStat.getTotalExecutionTime();
				
			if (leftValue < rightValue)
				return 1;
			else if (leftValue == rightValue)
				return 0;
			return -1;
		}));
		
		return keys;
	}
	
	public String display() {
		// cleanup
		synchronized (allSqlWithBindings) {
			removeShortestExecutionTimeEntries(allSqlWithBindings, TransactionDebugLogger.getInstance().getShowGroupedMaxEntries());			
		}
		synchronized (allSqlComplete) {
			removeShortestExecutionTimeEntries(allSqlComplete, TransactionDebugLogger.getInstance().getShowGroupedMaxEntries());			
		}
		// Per-id data is extracted from both trimmed maps into the shared allSqlInformation before
		// any top list is requested from it.
		SQLInformation.extractSQLInformation(allSqlIds, allSqlWithBindings, allSqlInformation);
		SQLInformation.extractSQLInformation(allSqlIds, allSqlComplete, allSqlInformation);
		
		// Each call passes a different sort clause and returns its own map; each list is then
		// sorted with the matching SQLTopSqlStatistics comparator before it is printed.
		HashMap<String, SQLStatistics> allTopSqlBufferGets = SQLInformation.getTopSQL("ROUND((SUM(BUFFER_GETS)/SUM(EXECUTIONS)),0) DESC", allSqlInformation);
		HashMap<String, SQLStatistics> allTopSqlDiskReads = SQLInformation.getTopSQL("ROUND((SUM(DISK_READS)/SUM(EXECUTIONS)),0)  DESC", allSqlInformation);
		HashMap<String, SQLStatistics> allTopSqlCpuTime = SQLInformation.getTopSQL("ROUND((SUM(CPU_TIME)/SUM(EXECUTIONS)),0) DESC", allSqlInformation);
		HashMap<String, SQLStatistics> allTopSqlElapsedTime = SQLInformation.getTopSQL("ROUND((SUM(ELAPSED_TIME)/SUM(EXECUTIONS)),0)  DESC", allSqlInformation);
		HashMap<String, SQLStatistics> allTopSqlExecutions = SQLInformation.getTopSQL("SUM(EXECUTIONS) DESC", allSqlInformation);

		String toString = "";
		// Passing a null header drops the column line for this section; the keys come straight
		// from the map's key set, so their order is not sorted.
		toString += display("SQL Information", null, new ArrayList<String>(allSqlInformation.keySet()), allSqlInformation);									// SQL ID Information
		toString += "\r\n";
		
		toString += "Top SQL Statements executed by the Oracle database\r\n";
		toString += "\r\n";
		toString += display("Top SQL Information - Buffer Gets Per Execution", SQLTopSqlStatistics.getDisplayColumns(), SQLTopSqlStatistics.sortEntriesDescBufferGets(new ArrayList(allTopSqlBufferGets.keySet()), allTopSqlBufferGets), allTopSqlBufferGets);
		toString += display("Top SQL Information - Disk Reads Per Execution", SQLTopSqlStatistics.getDisplayColumns(), SQLTopSqlStatistics.sortEntriesDescDiskReads(new ArrayList<String>(allTopSqlDiskReads.keySet()), allTopSqlDiskReads), allTopSqlDiskReads);
		toString += display("Top SQL Information - Cpu Time Per Execution", SQLTopSqlStatistics.getDisplayColumns(), SQLTopSqlStatistics.sortEntriesDescCpuTime(new ArrayList<String>(allTopSqlCpuTime.keySet()), allTopSqlCpuTime), allTopSqlCpuTime);
		toString += display("Top SQL Information - Elapsed Time Per Execution", SQLTopSqlStatistics.getDisplayColumns(), SQLTopSqlStatistics.sortEntriesDescElapsedTime(new ArrayList<String>(allTopSqlElapsedTime.keySet()), allTopSqlElapsedTime), allTopSqlElapsedTime);
		toString += display("Top SQL Information - Executions", SQLTopSqlStatistics.getDisplayColumns(), SQLTopSqlStatistics.sortEntriesDescExecutions(new ArrayList<String>(allTopSqlExecutions.keySet()), allTopSqlExecutions), allTopSqlExecutions);
		
		toString += "\r\n";
		toString += "SQL Statements executed by this application server\r\n";
		toString += "\r\n";
		// Both grouped sections are listed with the largest total execution time first.
		toString += display("Grouped statements, with bind variables", SQLWithBindingsStatistics.getDisplayColumns(), sortEntriesDescending(new ArrayList<String>(allSqlWithBindings.keySet()), allSqlWithBindings), allSqlWithBindings);
		toString += display("Grouped statements, completed", SQLStatistics.getDisplayColumns(), sortEntriesDescending(new ArrayList<String>(allSqlComplete.keySet()), allSqlComplete), allSqlComplete);
		return toString;
	}

	/**
	 * Lines are written in the order of keys, while allSql supplies the entries, which must
	 * implement SQLLogPresentation.
	 */
	private String display(String title, String header, List keys, HashMap allSql) {

		StringBuffer display = new StringBuffer("");
		
		display.append(title);
		display.append(System.getProperty("line.separator"));
		
		if (header != null) {
			display.append(header);
			display.append(System.getProperty("line.separator"));
		}
		
		// The map's monitor is held while the entries are read, so a concurrent update on the same
		// map waits until the section is built.
		synchronized (allSql) {
			Iterator it = keys.iterator();
			SQLLogPresentation stat = null;
			while (it.hasNext()) {
				stat = (SQLLogPresentation) allSql.get(it.next());
				// Only entries whose shouldBeDisplayed returns true are appended.
				if (stat.shouldBeDisplayed()) {				// ... can be used for filtering
					display.append(stat.toString());					
				}
			}
		}
		
		display.append(System.getProperty("line.separator"));
		return display.toString();
	}

}
