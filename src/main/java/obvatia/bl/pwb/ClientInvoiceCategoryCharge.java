/*
 * A persistent record with no fields of its own; ClientInvoiceCategory keeps a list of them as
 * special charges.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Data of a ClientInvoiceCategoryCharge.
 */
public class ClientInvoiceCategoryCharge extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public ClientInvoiceCategoryCharge() {
	}

	public ClientInvoiceCategoryCharge(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
