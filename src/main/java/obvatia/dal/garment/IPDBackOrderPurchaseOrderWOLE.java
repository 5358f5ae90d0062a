/*
 * Adds one bulk operation to the generic persistence: creating WOLE records for a purchase order
 * line detail ID from a list of back order execution IDs.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderPurchaseOrderWOLE;
import java.util.ArrayList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDBackOrderPurchaseOrderWOLE extends IPersistenceDelegate<BackOrderPurchaseOrderWOLE> {

	void createBackOrderPurchaseWOLEForPreqExecutionList(long poldID, ArrayList<Long> backOrderExecutionWOLEIDList) throws ServerArchipelException;
}
