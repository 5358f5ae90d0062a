package obvatia.dal.delivery;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.delivery.AllocationTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDAllocationTransaction of the delivery, scanning and plant part, written from its callers.
 */
public interface IPDAllocationTransaction extends IPersistenceDelegate<AllocationTransaction> {

  public ArrayList<AllocationTransaction> getAllocationTransactionsForDateProductSizeFM(Date date, long toDistribPointID, long productID, long sizeID, long fmID) throws ServerArchipelException;
}
