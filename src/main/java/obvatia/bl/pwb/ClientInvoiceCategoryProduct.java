/*
 * A persistent record with no fields of its own; ClientInvoiceCategory keeps a list of them as its
 * products.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

/**
 * Data of a ClientInvoiceCategoryProduct.
 */
public class ClientInvoiceCategoryProduct extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public ClientInvoiceCategoryProduct() {
	}

	public ClientInvoiceCategoryProduct(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
