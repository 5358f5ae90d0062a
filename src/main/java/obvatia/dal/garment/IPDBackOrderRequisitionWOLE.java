/*
 * Adds one lookup to the generic persistence: the back order execution WOLE IDs that belong to one
 * preqID, as a list of Long.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.BackOrderRequisitionWOLE;
import java.util.ArrayList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDBackOrderRequisitionWOLE extends IPersistenceDelegate<BackOrderRequisitionWOLE> {

	ArrayList<Long> getBackOrderExecutionWOLEIDs(long preqID) throws ServerArchipelException;
}
