/*
 * Charge persistence for client invoice categories, with a bulk removal by category id whose flag
 * decides whether finding no rows is reported.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientInvoiceCategoryCharge;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDClientInvoiceCategoryCharge extends IPersistenceDelegate<ClientInvoiceCategoryCharge> {

	// e.g. pdClientInvoiceCategoryCharge.removeAll(id, false);
	void removeAll(long clientInvoiceCategoryID, boolean throwNoDataFound) throws ServerArchipelException;

}
