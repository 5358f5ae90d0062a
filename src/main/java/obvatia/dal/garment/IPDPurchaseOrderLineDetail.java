/*
 * Persistence delegate contract for PurchaseOrderLineDetail, adding a loadAll keyed by a long
 * purchase order line ID that returns a List of details.
 */
package obvatia.dal.garment;

import java.util.List;
import obvatia.bl.garment.PurchaseOrderLineDetail;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPurchaseOrderLineDetail extends IPersistenceDelegate<PurchaseOrderLineDetail> {

	List<PurchaseOrderLineDetail> loadAll(long polID) throws ServerArchipelException;
}
