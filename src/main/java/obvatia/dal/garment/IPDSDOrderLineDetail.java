/*
 * Persistence delegate contract for SDOrderLineDetail, adding a write that takes an int quantity
 * for a work order line ID and returns nothing.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.SDOrderLineDetail;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSDOrderLineDetail extends IPersistenceDelegate<SDOrderLineDetail> {

	void updateCancelledQuantity(long workOrderLineID, int quantity) throws ServerArchipelException;
}
