package obvatia.dal.delivery;

import java.sql.Date;
import obvatia.bl.delivery.AllocationStatus;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDAllocationStatus of the delivery, scanning and plant part, written from its callers.
 */
public interface IPDAllocationStatus extends IPersistenceDelegate<AllocationStatus> {

  /**
   * The allocation status of the consumption point on the date, for the replenishment schedule.
   */
  public long getAllocationStatusForConsumptionPoint(Date date, long replenishmentScheduleID, long consumptionPointID) throws ServerArchipelException;
}
