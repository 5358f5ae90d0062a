/*
 * Holds one remittance batch as a persistent record: its date and number, business unit, route,
 * status, payment type and two amounts. Each field has a plain getter and setter pair that stores
 * or returns the value as given, with no checks and no derived values.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Status;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;

/**
 * RemitBatch.
 */
public class RemitBatch extends PersistentObject {

  private static final long serialVersionUID = 1L;

  private Date batchDate;
  private long batchNumber;
  private BusinessUnit businessUnit;
  /**
   * paymentType is a bare int code; this class gives it no meaning and checks no range.
   */
  private int paymentType;
  private Route route;
  private Status status;
  /**
   * totalAmount and computedAmount are stored apart; nothing here keeps them equal or rounds them,
   * so a gap between the two is kept as set.
   */
  private double totalAmount;
  private double computedAmount;

  public RemitBatch() {
    super();
  }

  public RemitBatch(long id) {
    super(id);
  }

  /**
   * Does nothing, so a new batch keeps Java defaults: null references, zero numbers.
   */
  public void fillDefaultValues() {
  }

  public Date getBatchDate() {
    return batchDate;
  }

  public void setBatchDate(Date batchDate) {
    this.batchDate = batchDate;
  }

  public long getBatchNumber() {
    return batchNumber;
  }

  public void setBatchNumber(long batchNumber) {
    this.batchNumber = batchNumber;
  }

  public BusinessUnit getBusinessUnit() {
    return businessUnit;
  }

  public void setBusinessUnit(BusinessUnit businessUnit) {
    this.businessUnit = businessUnit;
  }

  public int getPaymentType() {
    return paymentType;
  }

  public void setPaymentType(int paymentType) {
    this.paymentType = paymentType;
  }

  public Route getRoute() {
    return route;
  }

  public void setRoute(Route route) {
    this.route = route;
  }

  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  public double getTotalAmount() {
    return totalAmount;
  }

  public void setTotalAmount(double totalAmount) {
    this.totalAmount = totalAmount;
  }

  public double getComputedAmount() {
    return computedAmount;
  }

  public void setComputedAmount(double computedAmount) {
    this.computedAmount = computedAmount;
  }

}
