/*
 * Extends the generic UnrelatedLoan delegate with a delete by delivery date, reference and
 * customer, and collections for loss charges and soil tickets up to an invoice date. It also adds
 * a move of loans from an old start date and reference to new dates and a new reference.
 */
package obvatia.dal.delivery;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDUnrelatedLoan of the delivery, scanning and plant part, written from its callers.
 */
public interface IPDUnrelatedLoan extends IPersistenceDelegate<UnrelatedLoan> {

  public void deleteUnrelatedLoans(Date deliveryDate, String referenceNumber, long customerId) throws ServerArchipelException;

  public List getCollectionForLossCharges(long iD, Date invoiceDate) throws ServerArchipelException;

  public ArrayList getCollectionForSoilTicket(long customerId, Date invoiceDate, boolean flag) throws ServerArchipelException;

  /**
   * Returns a plain Object, so callers must cast whatever the implementation gives back.
   */
  public Object moveUnrelatedLoans(Date newReturnDate, Date newStartDate, String newReference, Date oldStartDate, String oldReference, long customerId) throws ServerArchipelException;
}
