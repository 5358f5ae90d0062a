/*
 * Declares the persistence contract for WorkOrderLineEmblemReservation on IPersistenceDelegate,
 * not on the IPDPOChild base used by the line and emblem delegates. Each method throws
 * ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderLineEmblemReservation;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDWorkOrderLineEmblemReservation extends obvatia.dal.IPersistenceDelegate<WorkOrderLineEmblemReservation>
{
int getQuantityReserved(long workOrderLineEmblemBranchPlantId) throws ServerArchipelException;

/**
 * Removal takes a whole reservation object as criteria, whereas the lookups in this interface take
 * a single long id.
 */
void removeWorkOrderLineEmblemReservation(WorkOrderLineEmblemReservation criteria) throws ServerArchipelException;

ArrayList getCollectionForEmblemReservation(long workOrderLineEmblemBranchPlantId) throws ServerArchipelException;

boolean existsWorkOrderLineEmblemReservationForWorkorder(long workOrderId)  throws ServerArchipelException;
}
