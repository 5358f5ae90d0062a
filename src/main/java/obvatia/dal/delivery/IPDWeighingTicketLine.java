package obvatia.dal.delivery;

import obvatia.bl.delivery.WeighingTicketLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * GENERATED-DRAFT
 */
public interface IPDWeighingTicketLine extends IPersistenceDelegate<WeighingTicketLine> {

  public WeighingTicketLine getWeighingTicketLineForCSVExport(long weighingLineID) throws ServerArchipelException;
}
