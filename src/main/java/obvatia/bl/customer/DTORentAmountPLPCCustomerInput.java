/*
 * Carries the inputs of a rent-amount calculation as one Serializable object: the ids of the
 * product, finishing method, customer, size definition and distribution point, plus a date, an
 * origin code and flags that choose which parts to compute. Each accessor reads or writes its own
 * field directly, with no check or conversion. A consumer therefore sees exactly what the caller
 * set, or the Java defaults (0, false, null) for anything left unset.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;

/**
 * Data transfer object: dtorent amount plpccustomer input.
 */
public class DTORentAmountPLPCCustomerInput implements Serializable {

	/**
	 * Fixed at 1, so serialized instances stay readable only while the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * There is no constructor that sets values, so unset ids stay 0.
	 */
	private long productID;
	private long finishingMethodID;

	/**
	 * The four flags default to false. Their accessors use get-style names, not is-style.
	 */
	private boolean calculateMBYO;
	private boolean calculateMaterialLoss;
	private boolean calculateMaterialMaintenance;
	private boolean checkSampleItem;
	private long customerID;
	/**
	 * This is java.sql.Date, not java.util.Date. The setter stores the caller's object itself, so
	 * later changes to that object show here too.
	 */
	private Date date;
	/**
	 * This id is an int, while the other ids are longs.
	 */
	private int distributionPointID;
	private boolean noLoan;
	/**
	 * An int code whose values are not interpreted anywhere in this class.
	 */
	private int origin;
	private long sizeDefinitionID;

	public boolean getCalculateMBYO() {
		return calculateMBYO;
	}

	public void setCalculateMBYO(boolean calculateMBYO) {
		this.calculateMBYO = calculateMBYO;
	}

	public boolean getCalculateMaterialLoss() {
		return calculateMaterialLoss;
	}

	public void setCalculateMaterialLoss(boolean calculateMaterialLoss) {
		this.calculateMaterialLoss = calculateMaterialLoss;
	}

	public boolean getCalculateMaterialMaintenance() {
		return calculateMaterialMaintenance;
	}

	public void setCalculateMaterialMaintenance(boolean calculateMaterialMaintenance) {
		this.calculateMaterialMaintenance = calculateMaterialMaintenance;
	}

	public boolean getCheckSampleItem() {
		return checkSampleItem;
	}

	public void setCheckSampleItem(boolean checkSampleItem) {
		this.checkSampleItem = checkSampleItem;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(int distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public boolean getNoLoan() {
		return noLoan;
	}

	public void setNoLoan(boolean noLoan) {
		this.noLoan = noLoan;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}
	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

}
