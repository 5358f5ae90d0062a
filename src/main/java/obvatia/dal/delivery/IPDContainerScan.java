/*
 * Declares the persistence contract for ContainerScan. It adds lookups by ID code string and scan
 * timestamp, linking of scan records by ID, a per-customer count returned as long, and removal of
 * scans by container ID.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.ContainerScan;
import obvatia.bl.delivery.ContainerTruckLoadDetailsDTO;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;

public interface IPDContainerScan extends  IPersistenceDelegate<ContainerScan>
{
   public ContainerScan getCurrentAndPreviousStay(String idCode) throws ServerArchipelException;

   public ContainerScan getNextContainerScan(Timestamp scanDateTime,  String IDcode) throws ServerArchipelException;

   public void updateNextContainerScan(long containerPreviousID, long containerScanID)throws ServerArchipelException;

   public long getNrOfInscannedContainersByCustomer(long customerID) throws ServerArchipelException;

   ContainerTruckLoadDetailsDTO getContainerTruckLoadDetailsByContainerScanID(long containerID) throws ServerArchipelException;

   void removeContainerScansForContainerID(long iD) throws ServerArchipelException;
}
