package obvatia.dal.garment;

import java.util.List;
import obvatia.bl.garment.PurchaseOrderLineDetail;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPurchaseOrderLineDetail extends IPersistenceDelegate<PurchaseOrderLineDetail> {

	// e.g. List<PurchaseOrderLineDetail> poldLines = pdPurchaseOrderLineDetail.loadAll(pol.getID());
	List<PurchaseOrderLineDetail> loadAll(long arg0) throws ServerArchipelException;
}
