package obvatia.dal.scan;

import java.sql.Date;
import obvatia.bl.scan.BatchJobContent;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of BatchJobContent.
 */
public interface IPDBatchJobContent extends IPersistenceDelegate<BatchJobContent> {

  /** The number of new batches (status 0) of the department planned for delivery on plannedDeliveryDate. */
  public int getNumberOfNewBatches(Date plannedDeliveryDate, long departmentID) throws ServerArchipelException;

}
