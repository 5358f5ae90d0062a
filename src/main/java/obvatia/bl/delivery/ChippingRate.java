/*
 * Records one week's chipping figures for a business unit and customer pair: the delivered and
 * scanned totals, the resulting rate and the formula type used. The rate is stored in its own
 * field and is never computed from the totals here, so a caller that changes a total must set the
 * rate again.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;

/**
 * The chipping rate of a week (CHIPPINGRATE): of the items a business unit delivered to a customer in the week before, the share (in percent, at most 100) that was scanned by its chip or barcode.
 */
public class ChippingRate extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private BusinessUnit businessUnit;
  private Customer customer;
  /**
   * Stored as given; this class gives the value no meaning of its own.
   */
  private int formulaType;
  private int year;
  private int week;
  private int totalDelivered;
  private int totalScanned;
  /**
   * Kept apart from the totals. For 90 scanned of 120 delivered, a caller would store 75.0, and
   * calling setTotalScanned alone leaves the old rate in place.
   */
  private double chippingRate;

  public ChippingRate() {
  }

  public ChippingRate(long id) {
    setID(id);
  }

  public BusinessUnit getBusinessUnit() {
    return businessUnit;
  }

  public void setBusinessUnit(BusinessUnit businessUnit) {
    this.businessUnit = businessUnit;
  }

  public Customer getCustomer() {
    return customer;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public int getFormulaType() {
    return formulaType;
  }

  public void setFormulaType(int formulaType) {
    this.formulaType = formulaType;
  }

  public int getYear() {
    return year;
  }

  public void setYear(int year) {
    this.year = year;
  }

  public int getWeek() {
    return week;
  }

  public void setWeek(int week) {
    this.week = week;
  }

  public int getTotalDelivered() {
    return totalDelivered;
  }

  public void setTotalDelivered(int totalDelivered) {
    this.totalDelivered = totalDelivered;
  }

  public int getTotalScanned() {
    return totalScanned;
  }

  public void setTotalScanned(int totalScanned) {
    this.totalScanned = totalScanned;
  }

  public double getChippingRate() {
    return chippingRate;
  }

  public void setChippingRate(double chippingRate) {
    this.chippingRate = chippingRate;
  }
}
