/*
 * Holds the data gathered for one SQL id: its full text, per-execution buffer gets, disk reads,
 * CPU and elapsed time, the execution count and an explain plan. The two static helpers look up a
 * SQLHelper bean through Main.getBean and pass the caller's maps to it, each while holding the
 * monitor of one of those maps. SQLTracker uses the results when it builds its report, where
 * toString supplies the id and plan text.
 */
package obvatia.dal.transactiondebug;

import obvatia.bl.Main;

import java.util.HashMap;

public class SQLInformation implements SQLLogPresentation {

	private String sqlId; 										// R/O
	private String explainPlan; 								// R/O
	
	private String sqlFullText;									// R/W
	
	private Double bufferGetsPerExec;
	private Double diskReadsPerExec;
	private Double cpuTimePerExec;
	private Double elapsedTimePerExec;
	private Long executions;
	
	// track if retrieved
	private boolean fetched = false;


	/**
	 * The metric values go through their setters, while sqlId and explainPlan are assigned
	 * directly and have no setters afterwards; fetched is not a parameter and starts false.
	 */
	public SQLInformation(String sqlId, String sqlFullText, Double bufferGetsPerExec, Double diskReadsPerExec, Double cpuTimePerExec, Double elapsedTimePerExec, Long executions, String explainPlan) {
		this.sqlId = sqlId;
		this.sqlFullText = sqlFullText;
		this.explainPlan = explainPlan;
		setBufferGetsPerExec(bufferGetsPerExec);
		setDiskReadsPerExec(diskReadsPerExec);
		setCpuTimePerExec(cpuTimePerExec);
		setElapsedTimePerExec(elapsedTimePerExec);
		setExecutions(executions);
	}

	public String getSqlId() {
		return sqlId;
	}

	public String getExplainPlan() {
		return explainPlan;
	}

	/**
	 * A new result map is created on every call and filled by the helper, so callers never share
	 * one; the monitor of allSqlInformation is held only for the helper call, and sortArg is
	 * passed through unchanged.
	 */
	public static HashMap<String, SQLStatistics> getTopSQL(String sortArg, HashMap<String, SQLInformation> allSqlInformation) {
		HashMap<String, SQLStatistics> allTopSql = new HashMap<String, SQLStatistics>();
		SQLHelper helper = Main.getBean(SQLHelper.class);
		synchronized (allSqlInformation) {
			helper.retreiveSqlInfo(sortArg, allSqlInformation, allTopSql);
		}
		return allTopSql;
	}
	
	/**
	 * Only the statistics map allSql is locked here, not allSqlIds or allSqlInformation, which the
	 * helper receives as well.
	 */
	public static void extractSQLInformation(HashMap<String, String> allSqlIds, HashMap<?, ? extends SQLStatistics> allSql, HashMap<String, SQLInformation> allSqlInformation) {
		SQLHelper helper = Main.getBean(SQLHelper.class);
		synchronized (allSql) {
			helper.extractSQLInfo(allSqlIds, allSql, allSqlInformation);
		}
	}
	
	@Override
	public String toString() {
		// Produces two lines, "SQL ID: <id>" then "Explain Plan:", followed by the plan on its own
		// line; a null plan is printed as "null" by the string concatenation.
		StringBuffer toString = new StringBuffer();
		toString.append("SQL ID: " + sqlId);
		toString.append(System.getProperty("line.separator"));
		toString.append("Explain Plan:" + System.getProperty("line.separator") + explainPlan);
		return toString.toString();
	}

	@Override
	public boolean shouldBeDisplayed() {
		// Always true, so every SQLInformation entry passed to SQLTracker's display is printed.
		return true;
	}
	
	
	// getters & setters ------------------------------------

	public String getSqlFullText() {
		return sqlFullText;
	}

	public void setSqlFullText(String sqlFullText) {
		this.sqlFullText = sqlFullText;
	}

	public Double getBufferGetsPerExec() {
		return bufferGetsPerExec;
	}

	public void setBufferGetsPerExec(Double bufferGetsPerExec) {
		this.bufferGetsPerExec = bufferGetsPerExec;
	}

	public Double getDiskReadsPerExec() {
		return diskReadsPerExec;
	}

	public void setDiskReadsPerExec(Double diskReadsPerExec) {
		this.diskReadsPerExec = diskReadsPerExec;
	}

	public Double getCpuTimePerExec() {
		return cpuTimePerExec;
	}

	public void setCpuTimePerExec(Double cpuTimePerExec) {
		this.cpuTimePerExec = cpuTimePerExec;
	}

	public Double getElapsedTimePerExec() {
		return elapsedTimePerExec;
	}

	public void setElapsedTimePerExec(Double elapsedTimePerExec) {
		this.elapsedTimePerExec = elapsedTimePerExec;
	}

	public Long getExecutions() {
		return executions;
	}

	public void setExecutions(Long executions) {
		this.executions = executions;
	}

	public boolean isFetched() {
		return fetched;
	}

	public void setFetched(boolean fetched) {
		this.fetched = fetched;
	}

}
