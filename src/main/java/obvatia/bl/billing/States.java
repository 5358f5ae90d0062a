/*
 * Represents a state as a tax authority. It holds a code, a name, a tax authority code, a country,
 * a turnover group, a tax group, a flag for splitting tax on invoices, and four lists of cities,
 * counties, tax groups and tax rates. The lists are raw ArrayLists, so element types are not
 * checked on insertion. Each getter returns the live list, not a copy.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Country;

/**
 * States.
 */
public class States extends PersistentObject {

  private static final long serialVersionUID = 1L;

  /**
   * Each list starts empty, so these getters never return null on a new state unless a setter is
   * later given null.
   */
  private ArrayList allCities = new ArrayList();
  private ArrayList allCounties = new ArrayList();
  private ArrayList allTaxGroups = new ArrayList();
  private ArrayList allTaxRates = new ArrayList();
  private String code;
  private Country country;
  private String name;
  private String taxAuthorityCode;
  private TurnoverGroup turnoverGroup;
  private boolean splitTaxOnInvoice;

  public States() {
    super();
  }

  public States(long id) {
    super(id);
  }

  /**
   * Empty, leaving splitTaxOnInvoice false and the four lists empty.
   */
  public void fillDefaultValues() {
  }

  public ArrayList getAllCities() {
    return allCities;
  }

  /**
   * Replaces the list object itself, so a list obtained earlier from getAllCities is no longer
   * this state's list after the call; the other three setters behave the same way.
   */
  public void setAllCities(ArrayList allCities) {
    this.allCities = allCities;
  }

  public ArrayList getAllCounties() {
    return allCounties;
  }

  public void setAllCounties(ArrayList allCounties) {
    this.allCounties = allCounties;
  }

  public ArrayList getAllTaxGroups() {
    return allTaxGroups;
  }

  public void setAllTaxGroups(ArrayList allTaxGroups) {
    this.allTaxGroups = allTaxGroups;
  }

  public ArrayList getAllTaxRates() {
    return allTaxRates;
  }

  public void setAllTaxRates(ArrayList allTaxRates) {
    this.allTaxRates = allTaxRates;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public Country getCountry() {
    return country;
  }

  public void setCountry(Country country) {
    this.country = country;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getTaxAuthorityCode() {
    return taxAuthorityCode;
  }

  public void setTaxAuthorityCode(String taxAuthorityCode) {
    this.taxAuthorityCode = taxAuthorityCode;
  }

  public TurnoverGroup getTurnoverGroup() {
    return turnoverGroup;
  }

  public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
    this.turnoverGroup = turnoverGroup;
  }

  public boolean isSplitTaxOnInvoice() {
    return splitTaxOnInvoice;
  }

  public void setSplitTaxOnInvoice(boolean splitTaxOnInvoice) {
    this.splitTaxOnInvoice = splitTaxOnInvoice;
  }


  /** Tax group of the state tax. */
  private TaxGroup taxGroup;

  public TaxGroup getTaxGroup() {
    return taxGroup;
  }

  public void setTaxGroup(TaxGroup taxGroup) {
    this.taxGroup = taxGroup;
  }
}
