package obvatia.dal.garment;

import obvatia.bl.garment.OrderPriority;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDOrderPriority extends IPersistenceDelegate<OrderPriority> {

	// e.g. orderPriority = pdOrderPriority.getDefaultPriorityForPurchaseOrderCategory(purchaseCategory);
	OrderPriority getDefaultPriorityForPurchaseOrderCategory(int arg0) throws ServerArchipelException;

}
