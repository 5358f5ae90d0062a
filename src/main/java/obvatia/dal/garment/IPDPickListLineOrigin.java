package obvatia.dal.garment;

import obvatia.bl.garment.PickListLineOrigin;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPickListLineOrigin extends IPersistenceDelegate<PickListLineOrigin> {

	// e.g. pdPickListLineOrigin.updatePLIssuedQuantityFromPLBasedIssue(quantity, pickListId, pickListLineOriginId, workOrderLine.getWorkOrder().getID());
	void updatePLIssuedQuantityFromPLBasedIssue(int arg0, long arg1, long arg2, long arg3) throws ServerArchipelException;
}
