/*
 * Records one count transaction: a type, the customer, the consumption point and its product line,
 * a timestamp and a requested delivery date as longs, the entered, scanned, norm stock and
 * standard delivery quantities, and a double mDiff. Each value is held as set, and no quantity is
 * computed from another here.
 */
package obvatia.dto.la;

import java.io.Serializable;

/**
 * Data of a LACountTransactionDTO.
 */
public class LACountTransactionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An int code that this class gives no names to; 0 is also what an unset object reads.
	 */
	private int transactionType;
	private long customerID;
	/**
	 * A String, not a number or boolean, so its text comes back exactly as set, and it is null
	 * when never set.
	 */
	private String overruleStandardDelQty;
	private long replenishmentSchedule;
	private long consumptionPointID;
	private long productListPerDistributionPointID;
	/**
	 * Both time values are raw longs. The class does no conversion, so their unit is whatever the
	 * writer used, and they read 0 when unset.
	 */
	private long transactionTimestamp;
	private long requestedDelDate;
	private int enteredQuantity;
	private int scannedQuantity;
	private int normStockQty;
	private int standardDelQty;
	private double mDiff;

	public int getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getOverruleStandardDelQty() {
		return overruleStandardDelQty;
	}

	public void setOverruleStandardDelQty(String overruleStandardDelQty) {
		this.overruleStandardDelQty = overruleStandardDelQty;
	}

	public long getReplenishmentSchedule() {
		return replenishmentSchedule;
	}

	public void setReplenishmentSchedule(long replenishmentSchedule) {
		this.replenishmentSchedule = replenishmentSchedule;
	}

	public long getConsumptionPointID() {
		return consumptionPointID;
	}

	public void setConsumptionPointID(long consumptionPointID) {
		this.consumptionPointID = consumptionPointID;
	}

	public long getProductListPerDistributionPointID() {
		return productListPerDistributionPointID;
	}

	public void setProductListPerDistributionPointID(long productListPerDistributionPointID) {
		this.productListPerDistributionPointID = productListPerDistributionPointID;
	}

	public long getTransactionTimestamp() {
		return transactionTimestamp;
	}

	public void setTransactionTimestamp(long transactionTimestamp) {
		this.transactionTimestamp = transactionTimestamp;
	}

	public long getRequestedDelDate() {
		return requestedDelDate;
	}

	public void setRequestedDelDate(long requestedDelDate) {
		this.requestedDelDate = requestedDelDate;
	}

	public int getEnteredQuantity() {
		return enteredQuantity;
	}

	public void setEnteredQuantity(int enteredQuantity) {
		this.enteredQuantity = enteredQuantity;
	}

	public int getScannedQuantity() {
		return scannedQuantity;
	}

	public void setScannedQuantity(int scannedQuantity) {
		this.scannedQuantity = scannedQuantity;
	}

	public int getNormStockQty() {
		return normStockQty;
	}

	public void setNormStockQty(int normStockQty) {
		this.normStockQty = normStockQty;
	}

	public int getStandardDelQty() {
		return standardDelQty;
	}

	public void setStandardDelQty(int standardDelQty) {
		this.standardDelQty = standardDelQty;
	}

	/**
	 * The JavaBeans name of this property is MDiff, because a name whose first two letters are
	 * capitals keeps its case: getMDiff gives MDiff, not mDiff.
	 */
	public double getMDiff() {
		return mDiff;
	}

	public void setMDiff(double mDiff) {
		this.mDiff = mDiff;
	}

}
