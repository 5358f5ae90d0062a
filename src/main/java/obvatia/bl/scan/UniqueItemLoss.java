/*
 * Records the money side of one unique-item loss: loss and credit amounts, a status code, the loss
 * period, and the IDs of the cost center and the processing business unit. Each field is a plain
 * value behind its accessors, with no validation.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * UniqueItemLoss of the delivery, scanning and plant part, written from its callers.
 */
public class UniqueItemLoss extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private long costCenterID;
  private double creditAmount;
  private double lossAmount;
  /**
   * Holds a single UniqueItemLossPeriod, whose only value is its periodEndDate, and stays null
   * until it is set.
   */
  private UniqueItemLossPeriod lossPeriods;
  /**
   * A bare int code; its values are not checked here, and it reads 0 until it is set.
   */
  private int lossStatus;
  private long processBuID;

  public UniqueItemLoss() {
  }

  public UniqueItemLoss(long id) {
    setID(id);
  }

  public long getCostCenterID() {
    return costCenterID;
  }

  public double getCreditAmount() {
    return creditAmount;
  }

  public double getLossAmount() {
    return lossAmount;
  }

  public UniqueItemLossPeriod getLossPeriods() {
    return lossPeriods;
  }

  public void setLossStatus(int lossStatus) {
    this.lossStatus = lossStatus;
  }

  public long getProcessBuID() {
    return processBuID;
  }

  public void setCostCenterID(long costCenterID) {
    this.costCenterID = costCenterID;
  }

  public void setCreditAmount(double creditAmount) {
    this.creditAmount = creditAmount;
  }

  public void setLossAmount(double lossAmount) {
    this.lossAmount = lossAmount;
  }

  public void setLossPeriods(UniqueItemLossPeriod lossPeriods) {
    this.lossPeriods = lossPeriods;
  }

  public int getLossStatus() {
    return lossStatus;
  }

  public void setProcessBuID(long processBuID) {
    this.processBuID = processBuID;
  }
}
