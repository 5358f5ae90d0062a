/*
 * Tracks one batch by plain numeric ids (the batch, the plant and the failing invoice), together
 * with an int status and a flag for distribution batches. The ids are long values, not references,
 * so they default to 0 and are not checked against any record.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * VertexBatchControl.
 */
public class VertexBatchControl extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private long batchID;
  private int batchStatus;
  private long faillingInvoiceID;
  private long plantID;
  private boolean distributionBatch;

  public VertexBatchControl() {
    super();
  }

  public VertexBatchControl(long id) {
    super(id);
  }

  /**
   * Empty, so a new object has batchStatus 0 and distributionBatch false.
   */
  public void fillDefaultValues() {
  }

  public long getBatchID() {
    return batchID;
  }

  public void setBatchID(long batchID) {
    this.batchID = batchID;
  }

  public int getBatchStatus() {
    return batchStatus;
  }

  public void setBatchStatus(int batchStatus) {
    this.batchStatus = batchStatus;
  }

  public long getFaillingInvoiceID() {
    return faillingInvoiceID;
  }

  public void setFaillingInvoiceID(long faillingInvoiceID) {
    this.faillingInvoiceID = faillingInvoiceID;
  }

  public long getPlantID() {
    return plantID;
  }

  public void setPlantID(long plantID) {
    this.plantID = plantID;
  }

  public boolean isDistributionBatch() {
    return distributionBatch;
  }

  public void setDistributionBatch(boolean distributionBatch) {
    this.distributionBatch = distributionBatch;
  }

}
