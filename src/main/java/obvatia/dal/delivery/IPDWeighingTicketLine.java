package obvatia.dal.delivery;

import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDWeighingTicketLine of the delivery, scanning and plant part, written from its callers.
 */
public interface IPDWeighingTicketLine extends IPersistenceDelegate<WeighingTicketLine> {

  /**
   * The weighing-ticket line with the data the CSV export writes.
   */
  public WeighingTicketLine getWeighingTicketLineForCSVExport(long weighingLineID) throws ServerArchipelException;

  /** Loads the lines of each ticket into it (for invoicing); the lines are also added to allLines when given. */
  public void fillLinesToInvoice(java.util.ArrayList<obvatia.bl.delivery.WeighingTicket> tickets, java.util.ArrayList allLines, java.util.ArrayList weighingCategories) throws ServerArchipelException;
}
