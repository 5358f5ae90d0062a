/*
 * Carries six amounts as a serializable transfer object: current, unapplied, and four buckets
 * suffixed 30, 60, 90 and 120. It does no arithmetic, so the code that reads it handles any total
 * or balance check.
 */
package obvatia.bl.billing;

import java.io.Serializable;

/**
 * ARAgingControlDTO.
 */
public class ARAgingControlDTO implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * All six are doubles that start at 0.0 and accept any value, including negative ones, since the
   * setters check nothing.
   */
  private double amount120;
  private double amount30;
  private double amount60;
  private double amount90;
  private double amountCurrent;
  private double amountUnapplied;

  public double getAmount120() {
    return amount120;
  }

  public void setAmount120(double amount120) {
    this.amount120 = amount120;
  }

  public double getAmount30() {
    return amount30;
  }

  public void setAmount30(double amount30) {
    this.amount30 = amount30;
  }

  public double getAmount60() {
    return amount60;
  }

  public void setAmount60(double amount60) {
    this.amount60 = amount60;
  }

  public double getAmount90() {
    return amount90;
  }

  public void setAmount90(double amount90) {
    this.amount90 = amount90;
  }

  public double getAmountCurrent() {
    return amountCurrent;
  }

  public void setAmountCurrent(double amountCurrent) {
    this.amountCurrent = amountCurrent;
  }

  public double getAmountUnapplied() {
    return amountUnapplied;
  }

  public void setAmountUnapplied(double amountUnapplied) {
    this.amountUnapplied = amountUnapplied;
  }

}
