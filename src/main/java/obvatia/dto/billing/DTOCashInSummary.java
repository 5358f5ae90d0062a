/*
 * Holds a cash-in summary as an id plus a set of double amounts, split into charges and COD
 * amounts, collections by cash, check and credit card, variances added and reduced, cash delay,
 * amounts paid in advance, and due and settled totals. Each amount is stored and returned as given
 * through its own accessor. The class never derives one field from another, so totalCollectedCOD,
 * for example, is not recomputed when totalCashCollectedCOD or totalCheckCollectedCOD changes.
 */
package obvatia.dto.billing;

import java.io.Serializable;

/**
 * DTOCashInSummary.
 */
public class DTOCashInSummary implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Identifier of the summary; primitive, so 0 until setID is called.
   */
  private long id;
  /**
   * Amounts are binary doubles, so sums of cent values can drift: 0.1 + 0.2 gives
   * 0.30000000000000004. Compare these amounts with a tolerance or after rounding to cents.
   */
  private double totalCharge;
  private double totalCollectedCharge;
  /**
   * Credit card amounts come as a pair, the collected part and the total; nothing here checks that
   * the collected part stays within the total.
   */
  private double totalCollectedCreditCardCharge;
  private double totalCreditCardCharge;
  /**
   * The variance fields split adjustments into added and reduced parts, for COD and for charges;
   * each is stored as given with no sign check, so the meaning of a negative value is left to the
   * code that sets it.
   */
  private double varAddedCOD;
  private double varAddedCharge;
  private double varReducedCOD;
  private double varReducedCharge;
  /**
   * Stored independently; paidInAdvanceCOD is not linked to totalPaidInAdvanceUsed, and neither is
   * subtracted from totalDueCOD here.
   */
  private double cashDelayCOD;
  private double paidInAdvanceCOD;
  /**
   * Cash and check collections are kept in separate fields for COD and for charges, alongside the
   * separate collected totals.
   */
  private double totalCashCollectedCOD;
  private double totalCashCollectedCharge;
  private double totalCheckCollectedCOD;
  private double totalCheckCollectedCharge;
  private double totalCollectedCOD;
  /**
   * Stored as given; not computed from the collected or paid-in-advance COD fields.
   */
  private double totalDueCOD;
  private double totalPaidInAdvanceUsed;
  /**
   * Read and written only through its own accessors, like the other amounts.
   */
  private double totalSettledTotals;

  public long getID() {
    return id;
  }

  public void setID(long id) {
    this.id = id;
  }

  public double getTotalCharge() {
    return totalCharge;
  }

  /**
   * Each setter overwrites the field with no validation, so NaN, infinities and negative amounts
   * are kept as passed.
   */
  public void setTotalCharge(double totalCharge) {
    this.totalCharge = totalCharge;
  }

  public double getTotalCollectedCharge() {
    return totalCollectedCharge;
  }

  public void setTotalCollectedCharge(double totalCollectedCharge) {
    this.totalCollectedCharge = totalCollectedCharge;
  }

  public double getTotalCollectedCreditCardCharge() {
    return totalCollectedCreditCardCharge;
  }

  public void setTotalCollectedCreditCardCharge(double totalCollectedCreditCardCharge) {
    this.totalCollectedCreditCardCharge = totalCollectedCreditCardCharge;
  }

  public double getTotalCreditCardCharge() {
    return totalCreditCardCharge;
  }

  public void setTotalCreditCardCharge(double totalCreditCardCharge) {
    this.totalCreditCardCharge = totalCreditCardCharge;
  }

  public double getVarAddedCOD() {
    return varAddedCOD;
  }

  public void setVarAddedCOD(double varAddedCOD) {
    this.varAddedCOD = varAddedCOD;
  }

  public double getVarAddedCharge() {
    return varAddedCharge;
  }

  public void setVarAddedCharge(double varAddedCharge) {
    this.varAddedCharge = varAddedCharge;
  }

  public double getVarReducedCOD() {
    return varReducedCOD;
  }

  public void setVarReducedCOD(double varReducedCOD) {
    this.varReducedCOD = varReducedCOD;
  }

  public double getVarReducedCharge() {
    return varReducedCharge;
  }

  public void setVarReducedCharge(double varReducedCharge) {
    this.varReducedCharge = varReducedCharge;
  }

  public double getCashDelayCOD() {
    return cashDelayCOD;
  }

  public void setCashDelayCOD(double cashDelayCOD) {
    this.cashDelayCOD = cashDelayCOD;
  }

  public double getPaidInAdvanceCOD() {
    return paidInAdvanceCOD;
  }

  public void setPaidInAdvanceCOD(double paidInAdvanceCOD) {
    this.paidInAdvanceCOD = paidInAdvanceCOD;
  }

  public double getTotalCashCollectedCOD() {
    return totalCashCollectedCOD;
  }

  public void setTotalCashCollectedCOD(double totalCashCollectedCOD) {
    this.totalCashCollectedCOD = totalCashCollectedCOD;
  }

  public double getTotalCashCollectedCharge() {
    return totalCashCollectedCharge;
  }

  public void setTotalCashCollectedCharge(double totalCashCollectedCharge) {
    this.totalCashCollectedCharge = totalCashCollectedCharge;
  }

  public double getTotalCheckCollectedCOD() {
    return totalCheckCollectedCOD;
  }

  public void setTotalCheckCollectedCOD(double totalCheckCollectedCOD) {
    this.totalCheckCollectedCOD = totalCheckCollectedCOD;
  }

  public double getTotalCheckCollectedCharge() {
    return totalCheckCollectedCharge;
  }

  public void setTotalCheckCollectedCharge(double totalCheckCollectedCharge) {
    this.totalCheckCollectedCharge = totalCheckCollectedCharge;
  }

  public double getTotalCollectedCOD() {
    return totalCollectedCOD;
  }

  public void setTotalCollectedCOD(double totalCollectedCOD) {
    this.totalCollectedCOD = totalCollectedCOD;
  }

  public double getTotalDueCOD() {
    return totalDueCOD;
  }

  public void setTotalDueCOD(double totalDueCOD) {
    this.totalDueCOD = totalDueCOD;
  }

  public double getTotalPaidInAdvanceUsed() {
    return totalPaidInAdvanceUsed;
  }

  public void setTotalPaidInAdvanceUsed(double totalPaidInAdvanceUsed) {
    this.totalPaidInAdvanceUsed = totalPaidInAdvanceUsed;
  }

  public double getTotalSettledTotals() {
    return totalSettledTotals;
  }

  public void setTotalSettledTotals(double totalSettledTotals) {
    this.totalSettledTotals = totalSettledTotals;
  }


  private double totalCollectedOnAccountCharge;

  public void setTotalCollectedOnAccountCharge(double totalCollectedOnAccountCharge) {
    this.totalCollectedOnAccountCharge = totalCollectedOnAccountCharge;
  }

  private double totalOnAccountCharge;

  public void setTotalOnAccountCharge(double totalOnAccountCharge) {
    this.totalOnAccountCharge = totalOnAccountCharge;
  }

  private double varTotalCOD;

  public void setVarTotalCOD(double varTotalCOD) {
    this.varTotalCOD = varTotalCOD;
  }

  private double varTotalCharge;

  public void setVarTotalCharge(double varTotalCharge) {
    this.varTotalCharge = varTotalCharge;
  }
}
