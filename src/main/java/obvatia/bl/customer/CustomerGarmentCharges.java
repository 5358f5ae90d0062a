/*
 * Holds two per-customer switches, one for the emblem charge and one for the prep charge, each
 * tied to the first invoice. Both are independent plain booleans with get/set pairs.
 * fillDefaultValues leaves them false, so a new record has neither switch on.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: customer garment charges record, with the fields its persistence delegate reads and writes.
 */
public class CustomerGarmentCharges extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean noEmblemCharge1stInvoice;
	private boolean noPrepCharge1stInvoice;

	public CustomerGarmentCharges() {
		super();
	}

	public CustomerGarmentCharges(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public boolean isNoEmblemCharge1stInvoice() {
		return noEmblemCharge1stInvoice;
	}

	public void setNoEmblemCharge1stInvoice(boolean noEmblemCharge1stInvoice) {
		this.noEmblemCharge1stInvoice = noEmblemCharge1stInvoice;
	}

	public boolean isNoPrepCharge1stInvoice() {
		return noPrepCharge1stInvoice;
	}

	public void setNoPrepCharge1stInvoice(boolean noPrepCharge1stInvoice) {
		this.noPrepCharge1stInvoice = noPrepCharge1stInvoice;
	}
}
