/*
 * Records user counts for one application server: current and peak full-task and single-task
 * users, the licence count of each kind, a task-user text and a login date. fillDefaultValues
 * resets every counter to zero. It leaves rowID and applicationServer for the caller to set.
 */
package obvatia.bl.applicationaccess;

import java.sql.Date;
import obvatia.bl.PersistentObject;

public class PeakUsers extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ApplicationServer applicationServer;
	private long currentFullTaskUsers;
	private long currentSingleTaskUsers;
	private long fullTaskLicenses;
	/**
	 * The peak values are plain fields. Nothing here compares them with the current counts, so a
	 * caller that raises a current count must update the peak itself.
	 */
	private long peakFullTaskUsers;
	private long peakSingleTaskUsers;
	private long rowID;
	private long singleTaskLicenses;
	private String taskusers;
	private Date loginDate;

	/**
	 * Leaves every counter at 0 but taskusers and loginDate null; call fillDefaultValues when
	 * those two must be set.
	 */
	public PeakUsers() {
	}

	/** A new peak-users row: no users and no licences counted yet, logged today. */
	public void fillDefaultValues() {
		currentFullTaskUsers = 0;
		currentSingleTaskUsers = 0;
		peakFullTaskUsers = 0;
		peakSingleTaskUsers = 0;
		fullTaskLicenses = 0;
		singleTaskLicenses = 0;
		taskusers = "";
		// Taken from the clock when fillDefaultValues is called, not when the object is built.
		loginDate = new Date(System.currentTimeMillis());
	}

	/**
	 * Sets only the id: all counters stay 0, and the text and the date stay null.
	 */
	public PeakUsers(long id) {
		setID(id);
	}

	public ApplicationServer getApplicationServer() {
		return applicationServer;
	}

	public void setApplicationServer(ApplicationServer applicationServer) {
		this.applicationServer = applicationServer;
	}

	public long getCurrentFullTaskUsers() {
		return currentFullTaskUsers;
	}

	public void setCurrentFullTaskUsers(long currentFullTaskUsers) {
		this.currentFullTaskUsers = currentFullTaskUsers;
	}

	public long getCurrentSingleTaskUsers() {
		return currentSingleTaskUsers;
	}

	public void setCurrentSingleTaskUsers(long currentSingleTaskUsers) {
		this.currentSingleTaskUsers = currentSingleTaskUsers;
	}

	public long getFullTaskLicenses() {
		return fullTaskLicenses;
	}

	public void setFullTaskLicenses(long fullTaskLicenses) {
		this.fullTaskLicenses = fullTaskLicenses;
	}

	public long getPeakFullTaskUsers() {
		return peakFullTaskUsers;
	}

	public void setPeakFullTaskUsers(long peakFullTaskUsers) {
		this.peakFullTaskUsers = peakFullTaskUsers;
	}

	public long getPeakSingleTaskUsers() {
		return peakSingleTaskUsers;
	}

	public void setPeakSingleTaskUsers(long peakSingleTaskUsers) {
		this.peakSingleTaskUsers = peakSingleTaskUsers;
	}

	public long getRowID() {
		return rowID;
	}

	public void setRowID(long rowID) {
		this.rowID = rowID;
	}

	public long getSingleTaskLicenses() {
		return singleTaskLicenses;
	}

	public void setSingleTaskLicenses(long singleTaskLicenses) {
		this.singleTaskLicenses = singleTaskLicenses;
	}

	public String getTaskusers() {
		return taskusers;
	}

	public void setTaskusers(String taskusers) {
		this.taskusers = taskusers;
	}

	public Date getLoginDate() {
		return loginDate;
	}

	public void setLoginDate(Date loginDate) {
		this.loginDate = loginDate;
	}

}
