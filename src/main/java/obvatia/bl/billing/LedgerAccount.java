/*
 * Persistent ledger account with an account number, description, export code, tax group and active
 * flag, each read and written through a plain getter and setter. The id constructor passes the id
 * on to PersistentObject.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * LedgerAccount.
 */
public class LedgerAccount extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private long accountNumber;
  private String description;
  private String exportCode;
  private TaxGroup taxGroup;
  private boolean active;

  public LedgerAccount() {
    super();
  }

  public LedgerAccount(long id) {
    super(id);
  }

  /**
   * Sets no defaults, so a new account keeps account number 0 and active false, with a null
   * description, export code and tax group.
   */
  public void fillDefaultValues() {
  }

  public long getAccountNumber() {
    return accountNumber;
  }

  public void setAccountNumber(long accountNumber) {
    this.accountNumber = accountNumber;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getExportCode() {
    return exportCode;
  }

  public void setExportCode(String exportCode) {
    this.exportCode = exportCode;
  }

  public TaxGroup getTaxGroup() {
    return taxGroup;
  }

  public void setTaxGroup(TaxGroup taxGroup) {
    this.taxGroup = taxGroup;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

}
