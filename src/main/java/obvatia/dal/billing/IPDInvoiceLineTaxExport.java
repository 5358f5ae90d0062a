package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineTaxExport;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Adds only an existence check by invoice line ID to the generic delegate.
 */
public interface IPDInvoiceLineTaxExport extends IPersistenceDelegate<InvoiceLineTaxExport> {

  /** True when the invoice line (its ID is the row's ID) was already reported. */
  public boolean existsInvoiceLineTaxExport(long invoiceLineID) throws ServerArchipelException;
}
