package obvatia.dal.garment;

import obvatia.bl.garment.SDOrderLineDetail;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSDOrderLineDetail extends IPersistenceDelegate<SDOrderLineDetail> {

	// e.g. pdSDOrderLineDetail.updateCancelledQuantity(sdoLine.getWolID(), sdoLine.getToCancelQty());
	void updateCancelledQuantity(long workOrderLineID, int quantity) throws ServerArchipelException;
}
