/*
 * Records one scan of an item ID code: the consumption point and customer ids, the scan time and
 * the kind of transaction, as a serializable bean with plain accessors.
 */
package obvatia.dto.la;

import java.io.Serializable;

/**
 * Data of a LAScanTransactionDTO.
 */
public class LAScanTransactionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String idCode;
	private long consumptionPointID;
	private long customerID;
	private long scanTimestamp;
	/**
	 * A bare int with no range check, so any value set here is carried as is.
	 */
	private int transactionType;

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public long getConsumptionPointID() {
		return consumptionPointID;
	}

	public void setConsumptionPointID(long consumptionPointID) {
		this.consumptionPointID = consumptionPointID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getScanTimestamp() {
		return scanTimestamp;
	}

	public void setScanTimestamp(long scanTimestamp) {
		this.scanTimestamp = scanTimestamp;
	}

	public int getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

}
