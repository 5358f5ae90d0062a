/*
 * Serializable reply bean for an issued unique item: an error code, the item's primary and
 * secondary codes, its numeric ID, an int setting about scanning a secondary ID and a list of
 * UniqueItemModification entries. The fields are declared between the accessors but behave alike,
 * each set on its own with no checks.
 */
package obvatia.dto.wof.response;

import obvatia.bl.scan.UniqueItemModification;
import java.util.List;
import java.io.Serializable;

/**
 * Data of a UniqueItemIssueResponseDTO.
 */
public class UniqueItemIssueResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorCode;
	private String primaryCode;
	/**
	 * An int setting whose values are not interpreted in this class.
	 */
	private int scanSecondaryIDConfiguration;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getPrimaryCode() {
		return primaryCode;
	}

	public void setPrimaryCode(String primaryCode) {
		this.primaryCode = primaryCode;
	}

	public int getScanSecondaryIDConfiguration() {
		return scanSecondaryIDConfiguration;
	}

	public void setScanSecondaryIDConfiguration(int scanSecondaryIDConfiguration) {
		this.scanSecondaryIDConfiguration = scanSecondaryIDConfiguration;
	}

	private long uniqueItemID;
	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	private String secondaryCode;
	public String getSecondaryCode() {
		return secondaryCode;
	}

	public void setSecondaryCode(String secondaryCode) {
		this.secondaryCode = secondaryCode;
	}

	/**
	 * Stored and returned as the same list object, null until set.
	 */
	private List<UniqueItemModification> uniqueItemModificationList;

	public List<UniqueItemModification> getUniqueItemModificationList() {
		return uniqueItemModificationList;
	}

	public void setUniqueItemModificationList(List<UniqueItemModification> uniqueItemModificationList) {
		this.uniqueItemModificationList = uniqueItemModificationList;
	}
}
