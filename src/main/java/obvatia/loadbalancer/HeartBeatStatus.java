/*
 * Serializable bundle of one server's state, two refresh flags and the statuses of its running
 * processes, with plain getters and setters and no checks.
 */
package obvatia.loadbalancer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Status part of a heart beat: server status (3 running, 4 shutting down), whether the master
 * should reread the plant process or slave lists, and the processes running on the server.
 */
public class HeartBeatStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private int applicationServerStatus;
	private boolean plantProcessListNeedsRefresh;
	private boolean slaveListNeedsRefresh;
	/**
	 * Starts empty rather than null, but the setter accepts any list, null included. The getter
	 * hands out the live list, not a copy.
	 */
	private ArrayList<PlantProcessStatus> plantProcessStatuses = new ArrayList<>();

	public int getApplicationServerStatus() {
		return applicationServerStatus;
	}

	public void setApplicationServerStatus(int applicationServerStatus) {
		this.applicationServerStatus = applicationServerStatus;
	}

	public boolean isPlantProcessListNeedsRefresh() {
		return plantProcessListNeedsRefresh;
	}

	public void setPlantProcessListNeedsRefresh(boolean plantProcessListNeedsRefresh) {
		this.plantProcessListNeedsRefresh = plantProcessListNeedsRefresh;
	}

	public boolean isSlaveListNeedsRefresh() {
		return slaveListNeedsRefresh;
	}

	public void setSlaveListNeedsRefresh(boolean slaveListNeedsRefresh) {
		this.slaveListNeedsRefresh = slaveListNeedsRefresh;
	}

	public ArrayList<PlantProcessStatus> getPlantProcessStatuses() {
		return plantProcessStatuses;
	}

	public void setPlantProcessStatuses(ArrayList<PlantProcessStatus> plantProcessStatuses) {
		this.plantProcessStatuses = plantProcessStatuses;
	}

	@Override
	public String toString() {
		// The list is printed through ArrayList's toString, for example "status=3, processes=[]"
		// when nothing runs; the refresh flags are left out.
		return "status=" + applicationServerStatus + ", processes=" + plantProcessStatuses;
	}
}
