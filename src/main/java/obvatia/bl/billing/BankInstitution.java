/*
 * Persistent bank record holding an address, a country, a description, the ibanno, idCode and
 * internalIdCode strings, and a laundryBank flag with a laundryBankAccount string. Everything is
 * stored as given, with no format or consistency checks.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;

/**
 * BankInstitution.
 */
public class BankInstitution extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private Address address;
  private Country country;
  private String description;
  private String ibanno;
  private String idCode;
  private String internalIdCode;
  /**
   * Independent of laundryBank: it may be set while the flag is false, or be null while it is
   * true.
   */
  private String laundryBankAccount;
  /**
   * Its boolean accessor uses the is prefix, unlike ARTransaction.getIsOpen_YN.
   */
  private boolean laundryBank;

  public BankInstitution() {
    super();
  }

  public BankInstitution(long id) {
    super(id);
  }

  /**
   * Sets nothing, so a new instance starts with laundryBank false and every reference null.
   */
  public void fillDefaultValues() {
  }

  public Address getAddress() {
    return address;
  }

  public void setAddress(Address address) {
    this.address = address;
  }

  public Country getCountry() {
    return country;
  }

  public void setCountry(Country country) {
    this.country = country;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getIbanno() {
    return ibanno;
  }

  public void setIbanno(String ibanno) {
    this.ibanno = ibanno;
  }

  public String getIdCode() {
    return idCode;
  }

  public void setIdCode(String idCode) {
    this.idCode = idCode;
  }

  public String getInternalIdCode() {
    return internalIdCode;
  }

  public void setInternalIdCode(String internalIdCode) {
    this.internalIdCode = internalIdCode;
  }

  public String getLaundryBankAccount() {
    return laundryBankAccount;
  }

  public void setLaundryBankAccount(String laundryBankAccount) {
    this.laundryBankAccount = laundryBankAccount;
  }

  public boolean isLaundryBank() {
    return laundryBank;
  }

  public void setLaundryBank(boolean laundryBank) {
    this.laundryBank = laundryBank;
  }

}
