/*
 * One read inside a MultiReadScanBatch: the scanned ID code with its customer, distribution point,
 * sub-batch number, timestamp and system user. It links to its batch through multiReadScanBatch.
 * The batch has no list of its reads, so finding the reads of a batch means querying the contents.
 * A user ID and a timestamp are stored both here and on the batch, and nothing keeps the two in
 * step.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

import java.sql.Timestamp;
import obvatia.bl.customer.Customer;

/**
 * Written from its callers (delivery part).
 */
public class MultiReadScanBatchContents extends PersistentObject implements java.io.Serializable {

  private static final long serialVersionUID = 1L;

  public MultiReadScanBatchContents() {
  }

  /**
   * Sets only the ID. The batch link and the other references stay null, and the numbers stay 0.
   */
  public MultiReadScanBatchContents(long id) {
    setID(id);
  }


  private String iDCode;
  private obvatia.bl.customer.DistributionPoint distributionPoint;
  private MultiReadScanBatch multiReadScanBatch;
  /**
   * subBatchNumber is 0 until set, so a caller cannot tell an unset value from sub-batch 0.
   */
  private int subBatchNumber;
  private Timestamp timestamp;
  private Customer customer;
  /**
   * Kept per read, separately from the batch's own system user ID, so a read can carry a different
   * user.
   */
  private long systemUserID;

  public String getIDCode() {
    return iDCode;
  }

  public void setDistributionPoint(obvatia.bl.customer.DistributionPoint distributionPoint) {
    this.distributionPoint = distributionPoint;
  }

  public void setMultiReadScanBatch(MultiReadScanBatch multiReadScanBatch) {
    this.multiReadScanBatch = multiReadScanBatch;
  }

  public void setSubBatchNumber(int subBatchNumber) {
    this.subBatchNumber = subBatchNumber;
  }

  public void setTimestamp(Timestamp timestamp) {
    this.timestamp = timestamp;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public void setSystemUserID(long systemUserID) {
    this.systemUserID = systemUserID;
  }

  public void setIDCode(String iDCode) {
    this.iDCode = iDCode;
  }

  public obvatia.bl.customer.DistributionPoint getDistributionPoint() {
    return distributionPoint;
  }

  public MultiReadScanBatch getMultiReadScanBatch() {
    return multiReadScanBatch;
  }

  public int getSubBatchNumber() {
    return subBatchNumber;
  }

  public Timestamp getTimestamp() {
    return timestamp;
  }

  public Customer getCustomer() {
    return customer;
  }

  public long getSystemUserID() {
    return systemUserID;
  }
}
