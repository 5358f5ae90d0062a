package obvatia.dal.pwb;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.pwb.InventoryCategory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;

/**
 * Reads the inventory categories of the residential clients (table INVENTORYCATEGORYPRODUCT: a
 * product in the inventory of a client category, and whom its excess is invoiced to).
 */
@Repository
@Scope("prototype")
public class PDInventoryCategoryProduct extends PersistenceDelegate<PersistentObject> implements IPDInventoryCategoryProduct {

	/**
	 * The inventory categories that invoicing uses for the customer: those of the customer's
	 * client categories, or of the country's when the customer has none of its own.
	 */
	@Override
	public ArrayList<InventoryCategory> getAllInventoryCategoryUseForInvoicingPerCustomer(long customerID, long countryID)
			throws ServerArchipelException {
		// The country's categories are used only when the customer has no client category at all.
		// customerID is bound twice, once for its own categories and once for the not-exists test.
		return rows("select ICP.CATEGORYCODE, ICP.INVOICETO, ICP.PRODUCT_ID, ICP.CLIENTCATEGORY_ID from INVENTORYCATEGORYPRODUCT ICP"
				+ " join CLIENTCATEGORY CC on CC.CLIENTCATEGORY_ID = ICP.CLIENTCATEGORY_ID where CC.CUSTOMER_ID = ?"
				+ " or (CC.COUNTRY_ID = ? and not exists (select 1 from CLIENTCATEGORY O where O.CUSTOMER_ID = ?))"
				+ " order by ICP.CLIENTCATEGORY_ID, ICP.PRODUCT_ID", rs -> {
					InventoryCategory ic = new InventoryCategory();
					ic.setCategoryCode(rs.getString(1));
					// INVOICETO is read as int.
					ic.setClientCategoryInventoryInvoiceTo(rs.getInt(2));
					ic.setProductID(rs.getLong(3));
					ic.setClientCategoryID(rs.getLong(4));
					return ic;
				}, customerID, countryID, customerID);
	}
}
