/*
 * Records one run of a PlantProcess: its start and end timestamps and the status it ended with.
 * The fields are plain and unchecked, and either timestamp stays null until set.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

public class PlantProcessHistory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Timestamp endTimestamp;
	private PlantProcess plantProcess;
	private Timestamp startTimestamp;
	/**
	 * An int like the PlantProcess status, but nothing here ties it to those constants.
	 */
	private int status;

	public PlantProcessHistory() {
	}

	public PlantProcessHistory(long id) {
		setID(id);
	}

	public Timestamp getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(Timestamp endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public PlantProcess getPlantProcess() {
		return plantProcess;
	}

	public void setPlantProcess(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public Timestamp getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(Timestamp startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
