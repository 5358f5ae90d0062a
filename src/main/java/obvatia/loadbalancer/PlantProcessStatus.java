package obvatia.loadbalancer;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The status of a plant process running on a server (1 running, 2 ended OK, 3 failed, 4 killed)
 * and when it was last reported.
 */
public class PlantProcessStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private IPlantProcess plantProcess;
	/**
	 * Zero until set, which is none of the four states the class names.
	 */
	private int status;
	private Timestamp lastUpdatedTimestamp;

	public IPlantProcess getPlantProcess() {
		return plantProcess;
	}

	public void setPlantProcess(IPlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Timestamp getLastUpdatedTimestamp() {
		return lastUpdatedTimestamp;
	}

	public void setLastUpdatedTimestamp(Timestamp lastUpdatedTimestamp) {
		this.lastUpdatedTimestamp = lastUpdatedTimestamp;
	}

	@Override
	public String toString() {
		// Prints "id:status", e.g. "17:1"; "-" stands in for a missing process.
		return (plantProcess == null ? "-" : plantProcess.getID()) + ":" + status;
	}
}
