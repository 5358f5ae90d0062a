package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.Department;

/**
 * A delivery scheme that a route stop delivers a customer (department) on, per day of the week, with its delivery
 * time (DELIVERYSCHEMESPERSTOP, child of the route stop).
 */
public class DeliverySchemesPerStop extends PersistentObject implements Serializable, IPOChild {

  private static final long serialVersionUID = 1L;

  /**
   * Parent of this child row (IPOChild). It stays null until setRouteStop is called.
   */
  private RouteStop routeStop;
  private Customer customer;
  private Department department;
  /**
   * DeliveryService compares Day IDs with java.time day-of-week values, 1 (Monday) to 7 (Sunday).
   */
  private Day day;
  private DeliveryScheme deliveryScheme;
  /**
   * Starts at -1, not 0, so a row whose delivery time was never set can be told apart.
   */
  private long deliveryTimeID = -1;

  public DeliverySchemesPerStop() {
  }

  public DeliverySchemesPerStop(long id) {
    setID(id);
  }

  /** The route stop (parent). */
  public RouteStop getRouteStop() {
    return routeStop;
  }

  public void setRouteStop(RouteStop routeStop) {
    this.routeStop = routeStop;
  }

  public Customer getCustomer() {
    return customer;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public Department getDepartment() {
    return department;
  }

  public void setDepartment(Department department) {
    this.department = department;
  }

  /** The day of the week it delivers on. */
  public Day getDay() {
    return day;
  }

  public void setDay(Day day) {
    this.day = day;
  }

  public DeliveryScheme getDeliveryScheme() {
    return deliveryScheme;
  }

  public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
    this.deliveryScheme = deliveryScheme;
  }

  public long getDeliveryTimeID() {
    return deliveryTimeID;
  }

  public void setDeliveryTimeID(long deliveryTimeID) {
    this.deliveryTimeID = deliveryTimeID;
  }
}
