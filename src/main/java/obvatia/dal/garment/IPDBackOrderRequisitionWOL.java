/*
 * Adds one lookup to the generic persistence: the back order execution IDs that belong to one
 * preqID, as a list of Long.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderRequisitionWOL;
import java.util.ArrayList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDBackOrderRequisitionWOL extends IPersistenceDelegate<BackOrderRequisitionWOL> {

	ArrayList<Long> getBackOrderExecutionWOLIDs(long preqID) throws ServerArchipelException;
}
