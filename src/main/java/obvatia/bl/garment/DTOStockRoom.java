/*
 * Serializable holder for a stockroom's business unit code, the ID of the business unit that
 * manages it, and an int used in the available calculation.
 */
package obvatia.bl.garment;

import java.io.Serializable;

/**
 * Data of a DTOStockRoom.
 */
public class DTOStockRoom implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Held as an int, not a boolean. Nothing in this class gives its values a meaning or limits
	 * their range.
	 */
	private int backOrdersInAvailableCalc;
	private String businessUnitCode;
	private long managedByBUID;

	public int getBackOrdersInAvailableCalc() {
		return backOrdersInAvailableCalc;
	}

	public void setBackOrdersInAvailableCalc(int backOrdersInAvailableCalc) {
		this.backOrdersInAvailableCalc = backOrdersInAvailableCalc;
	}

	public String getBusinessUnitCode() {
		return businessUnitCode;
	}

	public void setBusinessUnitCode(String businessUnitCode) {
		this.businessUnitCode = businessUnitCode;
	}

	public long getManagedByBUID() {
		return managedByBUID;
	}

	public void setManagedByBUID(long managedByBUID) {
		this.managedByBUID = managedByBUID;
	}

}
