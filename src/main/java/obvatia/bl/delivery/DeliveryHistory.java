/*
 * Holds one delivery history row as a persistent, serializable record: IDs for plant, customer,
 * product, route, delivery variation and department, plus a planned date, two quantities and a
 * calendar week. Accessors only store and return fields; nothing is derived or checked.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * A delivery history record (DELIVERYHISTORY): the quantity of a product planned for a customer (department) of a
 * plant on a date, delivered with the route and without it, per route, delivery variation and calendar week.
 */
public class DeliveryHistory extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Every ID starts at -1 and stays there until set, so -1 marks a missing reference, for example
   * a row with no department.
   */
  private long plantID = -1;
  private long customerID = -1;
  private long productID = -1;
  private long routeID = -1;
  private long deliveryVariationID = -1;
  private long departmentID = -1;
  private Date plannedDate;
  /**
   * The two quantities are separate longs; neither setter changes the other or checks for
   * negatives.
   */
  private long quantityWithRoute;
  private long quantityWithoutRoute;
  /**
   * The week is stored on its own, not derived from plannedDate, so a caller that changes the date
   * must also set the week. The setter takes a short, so an int week needs a cast such as (short)
   * 12.
   */
  private short calendarWeek;

  public DeliveryHistory() {
  }

  public DeliveryHistory(long id) {
    setID(id);
  }

  public long getPlantID() {
    return plantID;
  }

  public void setPlantID(long plantID) {
    this.plantID = plantID;
  }

  public long getCustomerID() {
    return customerID;
  }

  public void setCustomerID(long customerID) {
    this.customerID = customerID;
  }

  public long getProductID() {
    return productID;
  }

  public void setProductID(long productID) {
    this.productID = productID;
  }

  public long getRouteID() {
    return routeID;
  }

  public void setRouteID(long routeID) {
    this.routeID = routeID;
  }

  public long getDeliveryVariationID() {
    return deliveryVariationID;
  }

  public void setDeliveryVariationID(long deliveryVariationID) {
    this.deliveryVariationID = deliveryVariationID;
  }

  public long getDepartmentID() {
    return departmentID;
  }

  public void setDepartmentID(long departmentID) {
    this.departmentID = departmentID;
  }

  public Date getPlannedDate() {
    return plannedDate;
  }

  public void setPlannedDate(Date plannedDate) {
    this.plannedDate = plannedDate;
  }

  public long getQuantityWithRoute() {
    return quantityWithRoute;
  }

  public void setQuantityWithRoute(long quantityWithRoute) {
    this.quantityWithRoute = quantityWithRoute;
  }

  public long getQuantityWithoutRoute() {
    return quantityWithoutRoute;
  }

  public void setQuantityWithoutRoute(long quantityWithoutRoute) {
    this.quantityWithoutRoute = quantityWithoutRoute;
  }

  public short getCalendarWeek() {
    return calendarWeek;
  }

  public void setCalendarWeek(short calendarWeek) {
    this.calendarWeek = calendarWeek;
  }
}
