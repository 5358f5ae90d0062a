/*
 * Persistence contract for WorkOrderLinePreparation entities with one boolean check addressed by a
 * work order id rather than a line id.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderLinePreparation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWorkOrderLinePreparation extends IPersistenceDelegate<WorkOrderLinePreparation> {

	boolean existsWorkOrderLinePreparationToIssueForWorkOrder(long workOrderID) throws ServerArchipelException;
}
