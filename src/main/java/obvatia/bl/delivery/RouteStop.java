/*
 * Holds one stop of a route as a mutable bean with sixteen state fields. Each field is read
 * through a getter and written through a setter that stores the argument as given, with no checks
 * and no derived values. Identity comes from PersistentObject, and the class also implements
 * Serializable and IPOChild. Unset fields keep Java defaults: null for the dates, references and
 * text, zero for the counts, minutes and sequence, and false for the flag. A stop is filled after
 * either constructor by calling the setters in any order.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;

/**
 * RouteStop of the delivery, scanning and plant part, written from its callers.
 */
public class RouteStop extends PersistentObject implements Serializable, IPOChild {

  /**
   * Declared explicitly so the serialized form keeps one version across recompiles. Changing it
   * makes streams written under the old value fail to deserialize with InvalidClassException.
   */
  private static final long serialVersionUID = 1L;

  /**
   * java.sql.Date is mutable, and the getter and setter pass the same instance through. Changing a
   * returned date therefore changes this stop too, and the same holds for the other Date fields.
   */
  private Date activeDate;
  private ContactPerson contactPerson;
  private Customer customer;
  private DeliveryPoint deliveryPoint;
  private Date inactiveDate;
  /**
   * A second Route reference held apart from route. The two are set independently, and nothing
   * here ties them together or requires them to differ.
   */
  private Route returnRoute;
  private String routListInstructions;
  private Route route;
  private int soilTickets;
  /**
   * A long, unlike the int stop number, and kept separately from it, so changing one does not
   * update the other.
   */
  private long sortSequence;
  private int stopNumber;
  private boolean invoiceBuThisBu;
  private Date instructionsEndDate;
  private Date instructionsStartDate;
  /**
   * Minutes are plain ints with no range check, so zero or negative values are stored as given.
   */
  private int serviceMinutes;
  private int travelMinutes;

  public RouteStop() {
  }

  /**
   * Only the identity is set here; every other field keeps its default until a setter runs.
   */
  public RouteStop(long id) {
    setID(id);
  }

  public Date getActiveDate() {
    return activeDate;
  }

  public ContactPerson getContactPerson() {
    return contactPerson;
  }

  public Customer getCustomer() {
    return customer;
  }

  public DeliveryPoint getDeliveryPoint() {
    return deliveryPoint;
  }

  public Date getInactiveDate() {
    return inactiveDate;
  }

  public Route getReturnRoute() {
    return returnRoute;
  }

  public String getRoutListInstructions() {
    return routListInstructions;
  }

  public Route getRoute() {
    return route;
  }

  public int getSoilTickets() {
    return soilTickets;
  }

  public long getSortSequence() {
    return sortSequence;
  }

  public int getStopNumber() {
    return stopNumber;
  }

  public boolean isInvoiceBuThisBu() {
    return invoiceBuThisBu;
  }

  public void setInactiveDate(Date inactiveDate) {
    this.inactiveDate = inactiveDate;
  }

  public void setStopNumber(int stopNumber) {
    this.stopNumber = stopNumber;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
    this.deliveryPoint = deliveryPoint;
  }

  public void setRoute(Route route) {
    this.route = route;
  }

  public Date getInstructionsEndDate() {
    return instructionsEndDate;
  }

  public Date getInstructionsStartDate() {
    return instructionsStartDate;
  }

  public int getServiceMinutes() {
    return serviceMinutes;
  }

  public int getTravelMinutes() {
    return travelMinutes;
  }

  public void setActiveDate(Date activeDate) {
    this.activeDate = activeDate;
  }

  public void setContactPerson(ContactPerson contactPerson) {
    this.contactPerson = contactPerson;
  }

  public void setReturnRoute(Route returnRoute) {
    this.returnRoute = returnRoute;
  }

  public void setRoutListInstructions(String routListInstructions) {
    this.routListInstructions = routListInstructions;
  }

  public void setSoilTickets(int soilTickets) {
    this.soilTickets = soilTickets;
  }

  public void setSortSequence(long sortSequence) {
    this.sortSequence = sortSequence;
  }

  public void setInvoiceBuThisBu(boolean invoiceBuThisBu) {
    this.invoiceBuThisBu = invoiceBuThisBu;
  }

  public void setInstructionsEndDate(Date instructionsEndDate) {
    this.instructionsEndDate = instructionsEndDate;
  }

  public void setInstructionsStartDate(Date instructionsStartDate) {
    this.instructionsStartDate = instructionsStartDate;
  }

  public void setServiceMinutes(int serviceMinutes) {
    this.serviceMinutes = serviceMinutes;
  }

  public void setTravelMinutes(int travelMinutes) {
    this.travelMinutes = travelMinutes;
  }
}
