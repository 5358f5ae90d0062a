/*
 * Stores one tax group: code, export code, description, country, an optional turnover group, a
 * current rate, an older rate with the date the current rate starts, and a separate percentage.
 * The class only holds these values. It neither picks between the old and current rate by date nor
 * keeps taxRate and percentage in step, so readers decide which field applies.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Country;

/**
 * TaxGroup.
 */
public class TaxGroup extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private Country country;
  private double oldTaxRate;
  /**
   * java.sql.Date is mutable and shared with callers through both accessors, so editing it in
   * place also moves this group's start date.
   */
  private Date startDateTaxRate;
  private double taxRate;
  private String code;

  public TaxGroup() {
    super();
  }

  public TaxGroup(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public Country getCountry() {
    return country;
  }

  public void setCountry(Country country) {
    this.country = country;
  }

  public double getOldTaxRate() {
    return oldTaxRate;
  }

  public void setOldTaxRate(double oldTaxRate) {
    this.oldTaxRate = oldTaxRate;
  }

  public Date getStartDateTaxRate() {
    return startDateTaxRate;
  }

  public void setStartDateTaxRate(Date startDateTaxRate) {
    this.startDateTaxRate = startDateTaxRate;
  }

  public double getTaxRate() {
    return taxRate;
  }

  public void setTaxRate(double taxRate) {
    this.taxRate = taxRate;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }


  private String exportCode;

  public String getExportCode() {
    return exportCode;
  }

  public void setExportCode(String exportCode) {
    this.exportCode = exportCode;
  }

  /** Turnover group that revenue taxed by this group is booked on (TAXGROUP.TURNOVERGROUP_ID), or null. */
  private TurnoverGroup turnoverGroup;

  public TurnoverGroup getTurnoverGroup() {
    return turnoverGroup;
  }

  public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
    this.turnoverGroup = turnoverGroup;
  }

  private String description;

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /** Tax percentage of the group. */
  private double percentage;

  public double getPercentage() {
    return percentage;
  }

  public void setPercentage(double percentage) {
    this.percentage = percentage;
  }
}
