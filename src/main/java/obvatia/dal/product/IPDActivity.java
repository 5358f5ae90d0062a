/*
 * Declares a persistence contract for Activity objects, adding lookups keyed by transaction,
 * business unit, customer and group IDs, each reporting failure as ServerArchipelException.
 */
package obvatia.dal.product;

import obvatia.bl.product.Activity;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

public interface IPDActivity extends IPersistenceDelegate<Activity>{
    public List<Activity> getAllActivitiesForInternalProcessingBU(long trnID, long buID, long custID) throws ServerArchipelException;
    public long getActivityDefined(long groupID, long buID) throws ServerArchipelException;

}
