/*
 * Persistence contract for WorkOrderReferenceCustomer entities with one update that sets an
 * expected complete date for a reference number and customer pair.
 */
package obvatia.dal.garment;

import java.sql.Date;
import obvatia.bl.garment.WorkOrderReferenceCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWorkOrderReferenceCustomer extends IPersistenceDelegate<WorkOrderReferenceCustomer> {

	void updateExpectedCompleteDateForReference(Date expectedCompleteDate, long workOrderReferenceNumberID, long customerID) throws ServerArchipelException;
}
