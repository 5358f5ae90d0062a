/*
 * Adds to the generic persistence contract one lookup of allocation transactions by date,
 * destination distribution point, product, size and fmID, returned as a list.
 */
package obvatia.dal.delivery;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.delivery.AllocationTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of the allocation transactions (ALLOCATIONTRANSACTION) of the consumption points.
 */
public interface IPDAllocationTransaction extends IPersistenceDelegate<AllocationTransaction> {

  public ArrayList<AllocationTransaction> getAllocationTransactionsForDateProductSizeFM(Date date, long toDistribPointID, long productID, long sizeID, long fmID) throws ServerArchipelException;
}
