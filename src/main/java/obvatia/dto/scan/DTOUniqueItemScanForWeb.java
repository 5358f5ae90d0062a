package obvatia.dto.scan;

import java.io.Serializable;

/**
 * A scan of a garment as the web portal's scan history shows it: when (milliseconds), the
 * transaction and the stay it put the garment in (in the web user's language, else the plant's),
 * the business unit that scanned it and the customer and distribution point it was scanned for.
 */
public class DTOUniqueItemScanForWeb implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Milliseconds, as the class comment says, so one hour is 3,600,000.
	 */
	private long scanTimestamp;
	/**
	 * transactionType and stay are translated display text, not codes. They change with the
	 * language, so they must not be compared against fixed values.
	 */
	private String transactionType;
	private String stay;
	private String businessUnitCode;
	/**
	 * Customer and distribution point arrive as names, ready to show.
	 */
	private String customerName;
	private String distributionPoint;

	public long getScanTimestamp() {
		return scanTimestamp;
	}

	public void setScanTimestamp(long scanTimestamp) {
		this.scanTimestamp = scanTimestamp;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public String getStay() {
		return stay;
	}

	public void setStay(String stay) {
		this.stay = stay;
	}

	public String getBusinessUnitCode() {
		return businessUnitCode;
	}

	public void setBusinessUnitCode(String businessUnitCode) {
		this.businessUnitCode = businessUnitCode;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(String distributionPoint) {
		this.distributionPoint = distributionPoint;
	}
}
