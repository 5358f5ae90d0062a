/*
 * Persistent row tying one amount of an ARTransaction to a LedgerAccount within a business unit,
 * tagged with a turnover group code. The link is held only on this side: ARTransaction has no
 * field for these rows, so they are found through whatever loads this class.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

/**
 * ARTransLedgerAccounts.
 */
public class ARTransLedgerAccounts extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private double amount;
  private ARTransaction artransaction;
  private BusinessUnit businessUnit;
  private LedgerAccount ledgerAccount;
  /**
   * Plain code string, whereas ARTransactionDetail refers to a TurnoverGroup object; nothing here
   * ties the two together.
   */
  private String turnoverGroupCode;

  public ARTransLedgerAccounts() {
    super();
  }

  public ARTransLedgerAccounts(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public double getAmount() {
    return amount;
  }

  public void setAmount(double amount) {
    this.amount = amount;
  }

  public ARTransaction getArtransaction() {
    return artransaction;
  }

  public void setArtransaction(ARTransaction artransaction) {
    this.artransaction = artransaction;
  }

  public BusinessUnit getBusinessUnit() {
    return businessUnit;
  }

  public void setBusinessUnit(BusinessUnit businessUnit) {
    this.businessUnit = businessUnit;
  }

  public LedgerAccount getLedgerAccount() {
    return ledgerAccount;
  }

  public void setLedgerAccount(LedgerAccount ledgerAccount) {
    this.ledgerAccount = ledgerAccount;
  }

  public String getTurnoverGroupCode() {
    return turnoverGroupCode;
  }

  public void setTurnoverGroupCode(String turnoverGroupCode) {
    this.turnoverGroupCode = turnoverGroupCode;
  }

}
