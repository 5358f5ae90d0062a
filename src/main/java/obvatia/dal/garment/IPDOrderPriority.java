/*
 * Persistence delegate contract for OrderPriority, adding a lookup that returns an OrderPriority
 * object for an int purchase order category.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.OrderPriority;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDOrderPriority extends IPersistenceDelegate<OrderPriority> {

	OrderPriority getDefaultPriorityForPurchaseOrderCategory(int purchaseCategory) throws ServerArchipelException;

}
