/*
 * Adds lookups to the generic persistence of back order executions: by purchase order line detail
 * ID, by work order line ID and by back order ID. It also adds a quantity update by execution ID
 * and the next execution sequence number for a back order.
 */
package obvatia.dal.garment;

import java.util.List;
import obvatia.bl.garment.BackOrderExecutionWOL;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDBackOrderExecutionWOL extends IPersistenceDelegate<BackOrderExecutionWOL> {

	List<BackOrderExecutionWOL> getReplenishmentBOExecutionsForPOLD(long purchaseOrderLineDetailID) throws ServerArchipelException;

	void updateBOEWOLQuantity(long replBOEID, int quantity) throws ServerArchipelException;

	List<BackOrderExecutionWOL> getBOExecutionForWOL(long originalReplWOLID) throws ServerArchipelException;

	List<BackOrderExecutionWOL> loadAll(long originalBOID) throws ServerArchipelException;

	int getNextBOExecutionSequence(long newBOID) throws ServerArchipelException;
}
