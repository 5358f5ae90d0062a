/*
 * A stored log entry with its message, source, type, priority and plant, plus a count of
 * occurrences. Its stack trace lives in a separate AbsLogStackTrace, and the two objects refer to
 * each other. Each setter changes only its own side of that link.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class AbsLog extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private AbsLogStackTrace absLogStackTrace;
	private String logSource;
	private int logType;
	private String message;
	private Plant plant;
	private int priority;
	/**
	 * Starts at 0, and nothing in this class increments it; the count changes only through
	 * setNoOfOccurencies.
	 */
	private long noOfOccurencies;

	public AbsLog() {
	}

	/**
	 * Carries only the id, and every other field stays null or 0 until it is set.
	 */
	public AbsLog(long id) {
		setID(id);
	}

	public AbsLogStackTrace getAbsLogStackTrace() {
		return absLogStackTrace;
	}

	public void setAbsLogStackTrace(AbsLogStackTrace absLogStackTrace) {
		this.absLogStackTrace = absLogStackTrace;
	}

	public String getLogSource() {
		return logSource;
	}

	public void setLogSource(String logSource) {
		this.logSource = logSource;
	}

	public int getLogType() {
		return logType;
	}

	public void setLogType(int logType) {
		this.logType = logType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public long getNoOfOccurencies() {
		return noOfOccurencies;
	}

	public void setNoOfOccurencies(long noOfOccurencies) {
		this.noOfOccurencies = noOfOccurencies;
	}

}
