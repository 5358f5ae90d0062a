/*
 * Holds the options of an initial upload for one customer: the customer id and three separate
 * switches that choose whether fixed info, garments and wearers are exported.
 */
package obvatia.dto.garment;

import java.io.Serializable;

/**
 * Data of a DTOGarmentDispenserInitialUpload.
 */
public class DTOGarmentDispenserInitialUpload implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;
	/**
	 * Each switch defaults to false, so an instance on which none is set selects nothing for
	 * export.
	 */
	private boolean exportFixedInfo;
	private boolean exportGarments;
	private boolean exportWearers;

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public boolean isExportFixedInfo() {
		return exportFixedInfo;
	}

	public void setExportFixedInfo(boolean exportFixedInfo) {
		this.exportFixedInfo = exportFixedInfo;
	}

	public boolean isExportGarments() {
		return exportGarments;
	}

	public void setExportGarments(boolean exportGarments) {
		this.exportGarments = exportGarments;
	}

	public boolean isExportWearers() {
		return exportWearers;
	}

	public void setExportWearers(boolean exportWearers) {
		this.exportWearers = exportWearers;
	}

}
