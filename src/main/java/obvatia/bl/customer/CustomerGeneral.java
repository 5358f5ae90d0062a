/*
 * Holds two per-customer non-garment charge switches, one for loss charge and one for residual
 * value. They are plain, independent booleans with get/set pairs. fillDefaultValues leaves both
 * false, so a fresh record has both switched off.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: customer general record, with the fields its persistence delegate reads and writes.
 */
public class CustomerGeneral extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean nonGarmentChargeLossCharge;
	private boolean nonGarmentChargeResidualValue;

	public CustomerGeneral() {
		super();
	}

	public CustomerGeneral(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public boolean isNonGarmentChargeLossCharge() {
		return nonGarmentChargeLossCharge;
	}

	public void setNonGarmentChargeLossCharge(boolean nonGarmentChargeLossCharge) {
		this.nonGarmentChargeLossCharge = nonGarmentChargeLossCharge;
	}

	public boolean isNonGarmentChargeResidualValue() {
		return nonGarmentChargeResidualValue;
	}

	public void setNonGarmentChargeResidualValue(boolean nonGarmentChargeResidualValue) {
		this.nonGarmentChargeResidualValue = nonGarmentChargeResidualValue;
	}
}
