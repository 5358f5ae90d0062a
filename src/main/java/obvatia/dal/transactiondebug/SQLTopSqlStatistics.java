/*
 * Represents one of the database's top statements in the transaction debug report. toString prints
 * one line per statement with the per-execution figures from its SQLInformation, in the column
 * order of getDisplayColumns. The static sorters reorder a list of keys in place, descending by
 * one figure that is looked up through a key-to-statistics map. A key with no entry, no
 * SQLInformation or a null figure ranks as 0.
 */
package obvatia.dal.transactiondebug;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * One of the statements the database ran most (by buffer gets, disk reads, CPU time, elapsed
 * time per execution or executions), with its figures from SQLInformation.
 */
public class SQLTopSqlStatistics extends SQLStatistics {

	protected SQLTopSqlStatistics(String identifier, String sql, String sqlWithBindings, String stackTrace, long executionTime,
			String transactionInfo) {
		super(identifier, sql, sqlWithBindings, stackTrace, executionTime, transactionInfo);
	}

	/**
	 * These seven headers match, in order, the seven fields that toString writes when
	 * SQLInformation is present.
	 */
	public static String getDisplayColumns() {
		return "SQL ID" + SEPARATOR + "Buffer gets/exec" + SEPARATOR + "Disk reads/exec" + SEPARATOR + "CPU time/exec"
				+ SEPARATOR + "Elapsed time/exec" + SEPARATOR + "Executions" + SEPARATOR + "SQL";
	}

	@Override
	public boolean shouldBeDisplayed() {
		// Every top statement is listed, whatever its figures.
		return true;
	}

	@Override
	public String toString() {
		SQLInformation i = getSqlInformation();
		// Without SQLInformation there are no figures to print, so the line carries only the
		// identifier and the SQL text.
		if (i == null) {
			return getIdentifier() + SEPARATOR + getSql() + System.getProperty("line.separator");
		}
		return i.getSqlId() + SEPARATOR + i.getBufferGetsPerExec() + SEPARATOR + i.getDiskReadsPerExec() + SEPARATOR
				+ i.getCpuTimePerExec() + SEPARATOR + i.getElapsedTimePerExec() + SEPARATOR + i.getExecutions() + SEPARATOR
				+ getSql() + System.getProperty("line.separator");
	}

	public static List<String> sortEntriesDescBufferGets(List<String> keys, Map<String, SQLStatistics> stats) {
		return sortDesc(keys, stats, SQLInformation::getBufferGetsPerExec);
	}

	public static List<String> sortEntriesDescDiskReads(List<String> keys, Map<String, SQLStatistics> stats) {
		return sortDesc(keys, stats, SQLInformation::getDiskReadsPerExec);
	}

	public static List<String> sortEntriesDescCpuTime(List<String> keys, Map<String, SQLStatistics> stats) {
		return sortDesc(keys, stats, SQLInformation::getCpuTimePerExec);
	}

	public static List<String> sortEntriesDescElapsedTime(List<String> keys, Map<String, SQLStatistics> stats) {
		return sortDesc(keys, stats, SQLInformation::getElapsedTimePerExec);
	}

	public static List<String> sortEntriesDescExecutions(List<String> keys, Map<String, SQLStatistics> stats) {
		// Executions are widened to Double so that they fit the shared sorter, and a null count
		// stays null so that value() ranks it as 0.
		return sortDesc(keys, stats, i -> i.getExecutions() == null ? null : Double.valueOf(i.getExecutions().doubleValue()));
	}

	private static List<String> sortDesc(List<String> keys, Map<String, SQLStatistics> stats, Function<SQLInformation, Double> figure) {
		// Each comparison looks the key up in the map again, so a key with no entry compares as 0
		// rather than failing.
		Comparator<String> byFigure = Comparator.comparingDouble(k -> value(stats.get(k), figure));
		// The reversed comparator gives descending order, and the stable sort keeps tied keys in
		// their input order. For example, a=5, b with no entry and c=12 sort to [c, a, b]. The
		// caller's list is changed in place and returned, so it must be mutable.
		Collections.sort(keys, byFigure.reversed());
		return keys;
	}

	private static double value(SQLStatistics stat, Function<SQLInformation, Double> figure) {
		if (stat == null || stat.getSqlInformation() == null) {
			return 0;
		}
		Double d = figure.apply(stat.getSqlInformation());
		// A figure that is present is used as it is, so a real 0 and a missing value rank the
		// same.
		return d == null ? 0 : d.doubleValue();
	}
}
