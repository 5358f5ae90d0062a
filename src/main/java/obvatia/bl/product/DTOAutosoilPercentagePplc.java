/*
 * Carries one result row between layers: a customer's number and name, a product code with its
 * SizeDefinition and FinishingMethod, an auto-soil percentage, the old and new daily quantities
 * and a new CircInv value. It is a plain Serializable object, not a persistent one, so it has no
 * id. Every field is set and read through unchecked accessors.
 */
package obvatia.bl.product;

import java.io.Serializable;

/**
 * Data of a DTOAutosoilPercentagePplc.
 */
public class DTOAutosoilPercentagePplc implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Any double is accepted, including a negative one; no range is enforced here.
	 */
	private double autoSoilPercentage;
	private String customerName;
	private int customerNumber;
	private FinishingMethod finishingMethod;
	private double newCircInvValue;
	/**
	 * Paired with oldDailyQuantity; both are ints starting at 0, and nothing here relates one to
	 * the other or to the percentage.
	 */
	private int newDailyQuantity;
	private int oldDailyQuantity;
	private String productCode;
	private SizeDefinition sizeDefinition;

	public double getAutoSoilPercentage() {
		return autoSoilPercentage;
	}

	public void setAutoSoilPercentage(double autoSoilPercentage) {
		this.autoSoilPercentage = autoSoilPercentage;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public int getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(int customerNumber) {
		this.customerNumber = customerNumber;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public double getNewCircInvValue() {
		return newCircInvValue;
	}

	public void setNewCircInvValue(double newCircInvValue) {
		this.newCircInvValue = newCircInvValue;
	}

	public int getNewDailyQuantity() {
		return newDailyQuantity;
	}

	public void setNewDailyQuantity(int newDailyQuantity) {
		this.newDailyQuantity = newDailyQuantity;
	}

	public int getOldDailyQuantity() {
		return oldDailyQuantity;
	}

	public void setOldDailyQuantity(int oldDailyQuantity) {
		this.oldDailyQuantity = oldDailyQuantity;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

}
