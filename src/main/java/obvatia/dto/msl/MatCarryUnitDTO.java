package obvatia.dto.msl;

import java.io.Serializable;

/**
 * One mat carry unit on a mat shipment list, as the MSL app lists it: the container, its primary
 * ID code, the container type description and the unit's usage and using app.
 */
public class MatCarryUnitDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * containerID is a primitive long, so an unset container reads as 0.
	 */
	private long containerID;
	private String primaryIDCode;
	private String containerTypeDesc;
	/**
	 * Usage and using app are text here, while MatCarryUnitScanDTO carries the same notions as int
	 * codes; nothing here converts between them.
	 */
	private String usage;
	private String useByApp;

	public long getContainerID() {
		return containerID;
	}

	public void setContainerID(long containerID) {
		this.containerID = containerID;
	}

	public String getPrimaryIDCode() {
		return primaryIDCode;
	}

	public void setPrimaryIDCode(String primaryIDCode) {
		this.primaryIDCode = primaryIDCode;
	}

	public String getContainerTypeDesc() {
		return containerTypeDesc;
	}

	public void setContainerTypeDesc(String containerTypeDesc) {
		this.containerTypeDesc = containerTypeDesc;
	}

	public String getUsage() {
		return usage;
	}

	public void setUsage(String usage) {
		this.usage = usage;
	}

	public String getUseByApp() {
		return useByApp;
	}

	public void setUseByApp(String useByApp) {
		this.useByApp = useByApp;
	}
}
