package obvatia.dal.delivery;

import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDWeighingTicketLine of the delivery, scanning and plant part, written from its callers.
 */
public interface IPDWeighingTicketLine extends IPersistenceDelegate<WeighingTicketLine> {

  public WeighingTicketLine getWeighingTicketLineForCSVExport(long weighingLineID) throws ServerArchipelException;
}
