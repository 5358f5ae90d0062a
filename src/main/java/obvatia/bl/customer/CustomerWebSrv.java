package obvatia.bl.customer;

import java.util.ArrayList;

/**
 * Persistent object: customer web srv record, with the fields its persistence delegate reads and writes.
 */
public class CustomerWebSrv extends Customer {

	private static final long serialVersionUID = 1L;

	private ArrayList<Object> allCodeLabelLayoutPrices;
	private ArrayList<Object> allNameLabelLayoutPrices;
	private boolean depositStockAllowedObj;
	private Boolean lockerManagementObj;
	private boolean nonGarmentChargeLossChargeObj;

	public CustomerWebSrv() {
		super();
	}

	public CustomerWebSrv(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public ArrayList<Object> getAllCodeLabelLayoutPrices() {
		return allCodeLabelLayoutPrices;
	}

	public void setAllCodeLabelLayoutPrices(ArrayList<Object> allCodeLabelLayoutPrices) {
		this.allCodeLabelLayoutPrices = allCodeLabelLayoutPrices;
	}

	public ArrayList<Object> getAllNameLabelLayoutPrices() {
		return allNameLabelLayoutPrices;
	}

	public void setAllNameLabelLayoutPrices(ArrayList<Object> allNameLabelLayoutPrices) {
		this.allNameLabelLayoutPrices = allNameLabelLayoutPrices;
	}

	public boolean getDepositStockAllowedObj() {
		return depositStockAllowedObj;
	}

	public void setDepositStockAllowedObj(boolean depositStockAllowedObj) {
		this.depositStockAllowedObj = depositStockAllowedObj;
	}

	public Boolean getLockerManagementObj() {
		return lockerManagementObj;
	}

	public void setLockerManagementObj(Boolean lockerManagementObj) {
		this.lockerManagementObj = lockerManagementObj;
	}

	public boolean getNonGarmentChargeLossChargeObj() {
		return nonGarmentChargeLossChargeObj;
	}

	public void setNonGarmentChargeLossChargeObj(boolean nonGarmentChargeLossChargeObj) {
		this.nonGarmentChargeLossChargeObj = nonGarmentChargeLossChargeObj;
	}

}
