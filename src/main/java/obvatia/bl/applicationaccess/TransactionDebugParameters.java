/*
 * Carries the settings of one transaction debug run as a serializable value object: table filters,
 * minimum thresholds, limits, the system user and flags for what to show. It has no logic of its
 * own, and every field is read and written through its plain getter and setter.
 */
package obvatia.bl.applicationaccess;


public class TransactionDebugParameters implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a single string that this class neither splits nor checks, so the code that reads it
	 * defines its list format; the same holds for includedTables.
	 */
	private String excludedTables;
	/**
	 * Zero until set, as are all the long thresholds and limits here, because the constructor
	 * assigns nothing.
	 */
	private long execTimeMin;
	private String includedTables;
	private long showGroupedCountMin;
	private long showGroupedExecTimeMin;
	private long showGroupedMaxEntries;
	private long showResultSetMaxLimit;
	/**
	 * Null until set, and nothing here ties it to an existing user.
	 */
	private String sysUser;
	/**
	 * The four show flags start false until a setter turns them on.
	 */
	private boolean showDetails;
	private boolean showDetailsRow;
	private boolean showResultSet;
	private boolean showRowCount;

	public TransactionDebugParameters() {
	}

	public String getExcludedTables() {
		return excludedTables;
	}

	public void setExcludedTables(String excludedTables) {
		this.excludedTables = excludedTables;
	}

	public long getExecTimeMin() {
		return execTimeMin;
	}

	public void setExecTimeMin(long execTimeMin) {
		this.execTimeMin = execTimeMin;
	}

	public String getIncludedTables() {
		return includedTables;
	}

	public void setIncludedTables(String includedTables) {
		this.includedTables = includedTables;
	}

	public long getShowGroupedCountMin() {
		return showGroupedCountMin;
	}

	public void setShowGroupedCountMin(long showGroupedCountMin) {
		this.showGroupedCountMin = showGroupedCountMin;
	}

	public long getShowGroupedExecTimeMin() {
		return showGroupedExecTimeMin;
	}

	public void setShowGroupedExecTimeMin(long showGroupedExecTimeMin) {
		this.showGroupedExecTimeMin = showGroupedExecTimeMin;
	}

	public long getShowGroupedMaxEntries() {
		return showGroupedMaxEntries;
	}

	public void setShowGroupedMaxEntries(long showGroupedMaxEntries) {
		this.showGroupedMaxEntries = showGroupedMaxEntries;
	}

	public long getShowResultSetMaxLimit() {
		return showResultSetMaxLimit;
	}

	public void setShowResultSetMaxLimit(long showResultSetMaxLimit) {
		this.showResultSetMaxLimit = showResultSetMaxLimit;
	}

	public String getSysUser() {
		return sysUser;
	}

	public void setSysUser(String sysUser) {
		this.sysUser = sysUser;
	}

	public boolean isShowDetails() {
		return showDetails;
	}

	public void setShowDetails(boolean showDetails) {
		this.showDetails = showDetails;
	}

	public boolean isShowDetailsRow() {
		return showDetailsRow;
	}

	public void setShowDetailsRow(boolean showDetailsRow) {
		this.showDetailsRow = showDetailsRow;
	}

	public boolean isShowResultSet() {
		return showResultSet;
	}

	public void setShowResultSet(boolean showResultSet) {
		this.showResultSet = showResultSet;
	}

	public boolean isShowRowCount() {
		return showRowCount;
	}

	public void setShowRowCount(boolean showRowCount) {
		this.showRowCount = showRowCount;
	}

}
