/*
 * Adds one bulk operation to the generic persistence: creating records for a purchase order line
 * detail ID from a list of back order execution IDs.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderPurchaseOrderWOL;
import java.util.ArrayList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDBackOrderPurchaseOrderWOL extends IPersistenceDelegate<BackOrderPurchaseOrderWOL> {

	void createBackOrderPurchaseWOLForPreqExecutionList(long poldID, ArrayList<Long> backOrderExecutionWOLIDList) throws ServerArchipelException;
}
