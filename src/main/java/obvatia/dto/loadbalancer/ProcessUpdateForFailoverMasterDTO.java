package obvatia.dto.loadbalancer;

/**
 * Result of checking one server of the cluster during a failover-master pass: whether this master
 * is still the active one and whether the plant process list must be read again.
 */
public class ProcessUpdateForFailoverMasterDTO {

	/**
	 * Both flags are set only by the constructor and have no setters, so an instance never changes
	 * after creation.
	 */
	private boolean masterStillActive;
	private boolean refreshPlantProcessList;

	public ProcessUpdateForFailoverMasterDTO(boolean masterStillActive, boolean refreshPlantProcessList) {
		this.masterStillActive = masterStillActive;
		this.refreshPlantProcessList = refreshPlantProcessList;
	}

	public boolean isMasterStillActive() {
		return masterStillActive;
	}

	public boolean isRefreshPlantProcessList() {
		return refreshPlantProcessList;
	}
}
