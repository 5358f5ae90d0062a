/*
 * Holds two flags for a contract component's non-garment charges, both false until set. Nothing
 * here computes any charge from them.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

/**
 * Data of a ContractComponentNonGrmCharges.
 */
public class ContractComponentNonGrmCharges extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Independent of chargeResidualValue; both flags, one or neither can be on.
	 */
	private boolean chargeLossCharge;
	private boolean chargeResidualValue;

	public ContractComponentNonGrmCharges() {
	}

	public ContractComponentNonGrmCharges(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public boolean isChargeLossCharge() {
		return chargeLossCharge;
	}

	public void setChargeLossCharge(boolean chargeLossCharge) {
		this.chargeLossCharge = chargeLossCharge;
	}

	public boolean isChargeResidualValue() {
		return chargeResidualValue;
	}

	public void setChargeResidualValue(boolean chargeResidualValue) {
		this.chargeResidualValue = chargeResidualValue;
	}

}
