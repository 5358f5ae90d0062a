package obvatia.dal.billing;

import obvatia.bl.billing.VertexTransactionLog;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Log entries are addressed by batch, and within a batch by invoice number and line number.
 */
public interface IPDVertexTransactionLog extends IPersistenceDelegate<VertexTransactionLog> {

  public void updateErrorCauseAndType(long batchID, String rootCause, String exceptionType) throws ServerArchipelException;
  public void updateErrorTextForInvoiceAndLine(long batchID, long invoiceNumber, int lineNumber, String errorText) throws ServerArchipelException;
  /** True when the product is flagged for tax-only adjustments (its tax lines are sent to Vertex as on-demand tax). */
  public boolean isProductForTaxOnlyAdjustmentInd(long productID) throws ServerArchipelException;
}
