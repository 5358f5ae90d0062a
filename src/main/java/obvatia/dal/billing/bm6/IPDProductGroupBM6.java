/*
 * Persistence contract for ProductGroupBM6 objects, adding the BM6 recalculation of customer
 * product lines.
 */
package obvatia.dal.billing.bm6;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.bm6.ProductGroupBM6;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductGroupBM6 extends IPersistenceDelegate<ProductGroupBM6> {

  /**
   * Recalculates the BM6 lines of the customers at the plant process's plant and logs how many
   * changed.
   */
  public void processScheduledRecalculation(PlantProcess plantProcess, ScheduledProcessLogFile scheduledProcessLogFile) throws ServerArchipelException;
  /** Recalculates the Billing Method 6 amounts of one customer's product lines. */
  public void recalculateForCustomer(long customerID) throws ServerArchipelException;
}
