package obvatia.dal.garment;

import obvatia.bl.garment.PickListLineOrigin;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPickListLineOrigin extends IPersistenceDelegate<PickListLineOrigin> {

	/**
	 * This updates the issued quantity for a pick-list-based issue, given the pick list, its
	 * origin line and the work order.
	 */
	void updatePLIssuedQuantityFromPLBasedIssue(int quantity, long pickListId, long pickListLineOriginId, long workOrderID) throws ServerArchipelException;

	/** The work order line the pick list line was first made from, or -1. */
	long getWorkOrderLineID(long pickListLineID) throws ServerArchipelException;
}
