/*
 * Serializable record of one plant process run, keyed by its execution id. Id, plant, description
 * and start time are fixed at construction. End time and status have setters, so the same object
 * can follow the run as it changes.
 */
package obvatia.forms;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A running plant process as the server console lists it.
 */
public class PlantProcessUI implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long executionId;
	private final String plant;
	private final String description;
	private final Timestamp startTimestamp;
	/**
	 * No null check here or in the setter, so this may stay null, for example for a run that has
	 * not ended.
	 */
	private Timestamp endTimestamp;
	private int status;

	public PlantProcessUI(long executionId, String plant, String description, Timestamp startTimestamp, Timestamp endTimestamp,
			int status) {
		this.executionId = executionId;
		this.plant = plant;
		this.description = description;
		this.startTimestamp = startTimestamp;
		this.endTimestamp = endTimestamp;
		this.status = status;
	}

	public long getExecutionId() {
		return executionId;
	}

	public String getPlant() {
		return plant;
	}

	public String getDescription() {
		return description;
	}

	public Timestamp getStartTimestamp() {
		return startTimestamp;
	}

	public Timestamp getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(Timestamp endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
