/*
 * Product persistence for client invoice categories, with a bulk removal by category id whose flag
 * decides whether finding no rows is reported.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientInvoiceCategoryProduct;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDClientInvoiceCategoryProduct extends IPersistenceDelegate<ClientInvoiceCategoryProduct> {

	// e.g. pdClientInvoiceCategoryProduct.removeAll(id, false);
	void removeAll(long clientInvoiceCategoryID, boolean throwNoDataFound) throws ServerArchipelException;

}
