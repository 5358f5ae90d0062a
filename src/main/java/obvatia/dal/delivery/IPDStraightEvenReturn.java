/*
 * Extends the generic StraightEvenReturn delegate with a query returning a raw ArrayList and bulk
 * updates, one for a business-unit change and one moving records from oldStopID to newStopID.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.StraightEvenReturn;
import java.util.ArrayList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of StraightEvenReturn rows.
 */
public interface IPDStraightEvenReturn extends IPersistenceDelegate<StraightEvenReturn> {

  public ArrayList getOutstandingSERLinkedToInvoicedPNL() throws ServerArchipelException;

  public void updateRecordsForChangeBU(long iD, long iD1, long iD2) throws ServerArchipelException;

  public void updateRecordsForMoveStop(long oldStopID, long newStopID) throws ServerArchipelException;
}
