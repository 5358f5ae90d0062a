package obvatia.bl.applicationaccess;

/**
 * What a new process-log job (ABSLOGPROCESSJOB) is linked to: the dialog that started it, and
 * optionally the plant, plant process, workstation and mobile device. Ids of -1 mean "not given";
 * LogProcessJob then falls back to the session.
 */
public class ContextAbsLogProcessJobCreation {

	private String dialogCode;
	/**
	 * May stay null. Unlike the ids, it has no -1 marker for "not given".
	 */
	private String mobileDeviceCode;
	/**
	 * Defaults to -1, not 0, so a caller that skips a setter leaves the id marked as not given.
	 */
	private long plantID = -1;
	private long plantProcessID = -1;
	private long workstationID = -1;

	/**
	 * Only the dialog code is required. Every other value keeps its default until its setter is
	 * called.
	 */
	public ContextAbsLogProcessJobCreation(String dialogCode) {
		this.dialogCode = dialogCode;
	}

	public String getDialogCode() {
		return dialogCode;
	}

	public String getMobileDeviceCode() {
		return mobileDeviceCode;
	}

	public void setMobileDeviceCode(String mobileDeviceCode) {
		this.mobileDeviceCode = mobileDeviceCode;
	}

	public long getPlantID() {
		return plantID;
	}

	public void setPlantID(long plantID) {
		this.plantID = plantID;
	}

	public long getPlantProcessID() {
		return plantProcessID;
	}

	public void setPlantProcessID(long plantProcessID) {
		this.plantProcessID = plantProcessID;
	}

	public long getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(long workstationID) {
		this.workstationID = workstationID;
	}

	@Override
	public String toString() {
		// For log text. When not given, the ids print as -1 and the device code as null.
		return "dialog " + dialogCode + ", plant " + plantID + ", plant process " + plantProcessID
				+ ", workstation " + workstationID + ", mobile device " + mobileDeviceCode;
	}
}
