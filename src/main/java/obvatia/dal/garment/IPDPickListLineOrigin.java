package obvatia.dal.garment;

import obvatia.bl.garment.PickListLineOrigin;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPickListLineOrigin extends IPersistenceDelegate<PickListLineOrigin> {

	void updatePLIssuedQuantityFromPLBasedIssue(int quantity, long pickListId, long pickListLineOriginId, long workOrderID) throws ServerArchipelException;
}
