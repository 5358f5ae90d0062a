/*
 * Describes a turnover group: a code and legacy code, a tax group, a sales journal group, an
 * active flag and a raw list of ledger accounts, all stored without checks.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;

/**
 * TurnoverGroup.
 */
public class TurnoverGroup extends PersistentObjectDesc {

  private static final long serialVersionUID = 1L;

  private String code;
  /**
   * Unlike the lists on States, this one is not initialised, so getLedgerAccounts returns null
   * until a list is set.
   */
  private java.util.ArrayList ledgerAccounts;
  private String legacyCode;
  private SalesJournalGroup salesJournalGroup;
  private TaxGroup taxGroup;
  private boolean active;

  public TurnoverGroup() {
    super();
  }

  public TurnoverGroup(long id) {
    super(id);
  }

  /**
   * Empty, so a new group reads as inactive until setActive(true) is called.
   */
  public void fillDefaultValues() {
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public java.util.ArrayList getLedgerAccounts() {
    return ledgerAccounts;
  }

  public void setLedgerAccounts(java.util.ArrayList ledgerAccounts) {
    this.ledgerAccounts = ledgerAccounts;
  }

  public String getLegacyCode() {
    return legacyCode;
  }

  public void setLegacyCode(String legacyCode) {
    this.legacyCode = legacyCode;
  }

  public SalesJournalGroup getSalesJournalGroup() {
    return salesJournalGroup;
  }

  public void setSalesJournalGroup(SalesJournalGroup salesJournalGroup) {
    this.salesJournalGroup = salesJournalGroup;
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
