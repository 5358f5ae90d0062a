/*
 * Holds a consignment note as a persistent, serializable record: who it is for (customer,
 * department, employee, delivery point), when and how it travels (delivery date, route, stop
 * number), and its number, status, external order and remark. Accessors only store and return
 * their fields, with no checks or derived values. The ID comes from PersistentObject through the
 * one-argument constructor; every other field is null or 0 until set.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.plant.Employee;

/**
 * ConsignmentNote of the delivery, scanning and plant part, written from its callers.
 */
public class ConsignmentNote extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private Customer customer;
  private Date deliveryDate;
  private DeliveryPoint deliveryPoint;
  private Department department;
  private Employee employee;
  private String externalOrder;
  /**
   * The note number is a separate long from the persistent ID; nothing here ties the two together
   * or checks that the number is unique.
   */
  private long noteNumber;
  private String remark;
  private Route route;
  /**
   * Status is an object reference that stays null until setStatus runs, unlike the int status of
   * BagTag.
   */
  private Status status;
  /**
   * The stop is a plain number, not a Stop object, so nothing here links it to the route's stops.
   */
  private int stopNumber;

  public ConsignmentNote() {
  }

  public ConsignmentNote(long id) {
    setID(id);
  }

  public Customer getCustomer() {
    return customer;
  }

  public Date getDeliveryDate() {
    return deliveryDate;
  }

  public DeliveryPoint getDeliveryPoint() {
    return deliveryPoint;
  }

  public Department getDepartment() {
    return department;
  }

  public Employee getEmployee() {
    return employee;
  }

  public String getExternalOrder() {
    return externalOrder;
  }

  public long getNoteNumber() {
    return noteNumber;
  }

  public String getRemark() {
    return remark;
  }

  public Route getRoute() {
    return route;
  }

  public Status getStatus() {
    return status;
  }

  public int getStopNumber() {
    return stopNumber;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public void setDeliveryDate(Date deliveryDate) {
    this.deliveryDate = deliveryDate;
  }

  public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
    this.deliveryPoint = deliveryPoint;
  }

  public void setDepartment(Department department) {
    this.department = department;
  }

  public void setEmployee(Employee employee) {
    this.employee = employee;
  }

  public void setExternalOrder(String externalOrder) {
    this.externalOrder = externalOrder;
  }

  public void setNoteNumber(long noteNumber) {
    this.noteNumber = noteNumber;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public void setRoute(Route route) {
    this.route = route;
  }

  public void setStopNumber(int stopNumber) {
    this.stopNumber = stopNumber;
  }
}
