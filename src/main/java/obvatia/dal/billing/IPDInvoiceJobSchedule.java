/*
 * Declares persistence for invoice job schedules: filtered loading, status and post-generation
 * updates, and the latest cut-off date over a list of clusters.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence of InvoiceJobSchedule rows; implemented by PDInvoiceJobSchedule.
 */
public interface IPDInvoiceJobSchedule extends IPersistenceDelegate<InvoiceJobSchedule> {

  public void updateAfterGeneratingProcess(InvoiceJobSchedule invoiceJobSched) throws ServerArchipelException;
  /**
   * Combines a SelectionCriteria filter with a processing date and a flag that limits the result
   * to scheduled jobs.
   */
  public ArrayList getInvoiceJobSchedules(SelectionCriteria sc, Date processingDate, boolean onlyScheduledJobs) throws ServerArchipelException;
  public Date getMostRecentCutOffDateFromClusters(List clusters) throws ServerArchipelException;
  /**
   * Takes the status before the ID, the reverse of the ID-first order used elsewhere here, so keep
   * the arguments in that order.
   */
  public void updateStatus(long status, long invoiceJobScheduleID) throws ServerArchipelException;
}
