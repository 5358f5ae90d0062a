/*
 * Carries what the server reports for one scanned container. This covers its containerID and
 * mcuContainerID, the owner id in containerOwnerBuID, and whether the container is used by another
 * bu. It also holds an active-to-inactive date span, usage and app codes as ints, flags for an
 * earlier scan and an empty mcu, and the primary ID text. No flag is computed here; each holds
 * whatever its setter was given.
 */
package obvatia.dto.msl;

import java.time.LocalDate;

import java.io.Serializable;

/**
 * Data of a MatCarryUnitScanDTO.
 */
public class MatCarryUnitScanDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long containerID;
	private long mcuContainerID;
	private long containerOwnerBuID;
	private boolean containerUsedByOtherBu;
	/**
	 * Both dates start null, since LocalDate fields have no other default, so a reader comparing
	 * them must handle a missing value on either side.
	 */
	private LocalDate dateActive;
	private LocalDate dateInactive;
	private boolean alreadyScanned;
	/**
	 * Both codes are ints here, while MatCarryUnitDTO holds usage and useByApp as Strings, so
	 * values must be converted when moving between the two.
	 */
	private int mcuUsage;
	private int usedByApp;
	private boolean mcuEmpty;
	private String primaryID;

	public long getContainerID() {
		return containerID;
	}

	public void setContainerID(long containerID) {
		this.containerID = containerID;
	}

	public long getMcuContainerID() {
		return mcuContainerID;
	}

	public void setMcuContainerID(long mcuContainerID) {
		this.mcuContainerID = mcuContainerID;
	}

	public long getContainerOwnerBuID() {
		return containerOwnerBuID;
	}

	public void setContainerOwnerBuID(long containerOwnerBuID) {
		this.containerOwnerBuID = containerOwnerBuID;
	}

	public boolean isContainerUsedByOtherBu() {
		return containerUsedByOtherBu;
	}

	public void setContainerUsedByOtherBu(boolean containerUsedByOtherBu) {
		this.containerUsedByOtherBu = containerUsedByOtherBu;
	}

	public LocalDate getDateActive() {
		return dateActive;
	}

	public void setDateActive(LocalDate dateActive) {
		this.dateActive = dateActive;
	}

	public LocalDate getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(LocalDate dateInactive) {
		this.dateInactive = dateInactive;
	}

	public boolean isAlreadyScanned() {
		return alreadyScanned;
	}

	public void setAlreadyScanned(boolean alreadyScanned) {
		this.alreadyScanned = alreadyScanned;
	}

	public int getMcuUsage() {
		return mcuUsage;
	}

	public void setMcuUsage(int mcuUsage) {
		this.mcuUsage = mcuUsage;
	}

	public int getUsedByApp() {
		return usedByApp;
	}

	public void setUsedByApp(int usedByApp) {
		this.usedByApp = usedByApp;
	}

	public boolean isMcuEmpty() {
		return mcuEmpty;
	}

	public void setMcuEmpty(boolean mcuEmpty) {
		this.mcuEmpty = mcuEmpty;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

}
