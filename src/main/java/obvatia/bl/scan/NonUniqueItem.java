/*
 * A persisted non-unique item within a WearerInventory. It holds its sequence number, issue date,
 * reason code, replacement work order line, and an optional flag with a flag start date.
 * IScanMgr.makeUnique takes such an item when turning it into a unique garment.
 * deleteOneNonUniqueItemForWearerInventory works with the same wearer inventory link. There is a
 * plain getter and setter for every field and no validation.
 */
package obvatia.bl.scan;

import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.ReasonCode;
import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.WearerInventory;

/**
 * NonUniqueItem of the delivery, scanning and plant part, written from its callers.
 */
public class NonUniqueItem extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * The flag and its start date have separate setters. Nothing clears one when the other changes,
   * so callers must keep them consistent.
   */
  private Flag flag;
  private Date flagStartDate;
  private Date issueDate;
  private ReasonCode reasonCode;
  /**
   * Null until set. It holds the work order line for a replacement of this item, if any.
   */
  private WorkOrderLine replacementWorkOrderLine;
  /**
   * An int defaulting to 0. The class does not check that it is unique within the wearer
   * inventory.
   */
  private int sequenceNumber;
  private WearerInventory wearerInventory;

  public NonUniqueItem() {
  }

  /**
   * Sets only the ID. The wearer inventory link and every other reference stay null until set.
   */
  public NonUniqueItem(long id) {
    setID(id);
  }

  public Flag getFlag() {
    return flag;
  }

  public Date getFlagStartDate() {
    return flagStartDate;
  }

  public Date getIssueDate() {
    return issueDate;
  }

  public ReasonCode getReasonCode() {
    return reasonCode;
  }

  public WorkOrderLine getReplacementWorkOrderLine() {
    return replacementWorkOrderLine;
  }

  public int getSequenceNumber() {
    return sequenceNumber;
  }

  public WearerInventory getWearerInventory() {
    return wearerInventory;
  }

  public void setSequenceNumber(int sequenceNumber) {
    this.sequenceNumber = sequenceNumber;
  }

  public void setFlag(Flag flag) {
    this.flag = flag;
  }

  public void setFlagStartDate(Date flagStartDate) {
    this.flagStartDate = flagStartDate;
  }

  public void setIssueDate(Date issueDate) {
    this.issueDate = issueDate;
  }

  public void setReasonCode(ReasonCode reasonCode) {
    this.reasonCode = reasonCode;
  }

  public void setReplacementWorkOrderLine(WorkOrderLine replacementWorkOrderLine) {
    this.replacementWorkOrderLine = replacementWorkOrderLine;
  }

  public void setWearerInventory(WearerInventory wearerInventory) {
    this.wearerInventory = wearerInventory;
  }
}
