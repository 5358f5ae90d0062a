/*
 * Persistent detail line of an ARTransaction carrying an amount, a turnover group, a business unit
 * and a one-character flag. It points back to its transaction, but setting that reference does not
 * add the line to the transaction's list, and ARTransaction.addARTransactionDetail does not set
 * the reference either.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * ARTransactionDetail.
 */
public class ARTransactionDetail extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private ARTransaction artransaction;
  /**
   * Primitive char, so an unset flag reads as the char value 0 rather than null.
   */
  private char dbFlag;
  private TurnoverGroup turnoverGroup;

  public ARTransactionDetail() {
    super();
  }

  public ARTransactionDetail(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public ARTransaction getArtransaction() {
    return artransaction;
  }

  public void setArtransaction(ARTransaction artransaction) {
    this.artransaction = artransaction;
  }

  public char getDbFlag() {
    return dbFlag;
  }

  public void setDbFlag(char dbFlag) {
    this.dbFlag = dbFlag;
  }

  public TurnoverGroup getTurnoverGroup() {
    return turnoverGroup;
  }

  public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
    this.turnoverGroup = turnoverGroup;
  }


  /**
   * Plain double; nothing here sums detail amounts into the transaction's amount.
   */
  private double amount;

  public void setAmount(double amount) {
    this.amount = amount;
  }

  public double getAmount() {
    return amount;
  }

  /** Business unit of the detail. */
  private obvatia.bl.plant.BusinessUnit businessUnit;

  public obvatia.bl.plant.BusinessUnit getBusinessUnit() {
    return businessUnit;
  }

  public void setBusinessUnit(obvatia.bl.plant.BusinessUnit businessUnit) {
    this.businessUnit = businessUnit;
  }
}
