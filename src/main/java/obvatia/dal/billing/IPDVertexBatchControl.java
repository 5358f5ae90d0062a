/*
 * Declares two updates beyond generic persistence of batch controls. One marks the tax status of
 * invoice headers as failed for a batch control and returns an int; the other sets a batch
 * control's status by its id.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.VertexBatchControl;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of VertexBatchControl rows; implemented by PDVertexBatchControl.
 */
public interface IPDVertexBatchControl extends IPersistenceDelegate<VertexBatchControl> {

  public int updateInvoiceHeaderTaxStatusToFailed(VertexBatchControl vbc, String invoiceStatus) throws ServerArchipelException;
  public void updateVertexBatchControlStatus(long batchID, int status) throws ServerArchipelException;
}
