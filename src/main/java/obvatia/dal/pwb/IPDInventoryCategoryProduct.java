/*
 * Basic, untyped delegate that lists InventoryCategory objects for a customer id and a country id.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.InventoryCategory;
import java.util.ArrayList;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

public interface IPDInventoryCategoryProduct extends IPersistenceDelegateBasic {

	// e.g. invoiceEntities.setAllInventoryCategory(pdInventoryCategoryProduct.getAllInventoryCategoryUseForInvoicingPerCustomer(customer.getID(),
	ArrayList<InventoryCategory> getAllInventoryCategoryUseForInvoicingPerCustomer(long customerID, long countryID) throws ServerArchipelException;

}
