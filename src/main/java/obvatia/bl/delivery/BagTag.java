/*
 * Holds one bag tag's state as a persistent, serializable record: the container it sits in, the
 * distribution point and packing note it belongs to, the pick-up and delivery routes and stops,
 * who sorted and unloaded it and when, and its status, priority and flags. Every accessor only
 * stores or returns its field, with no checks, so callers must keep the fields consistent with one
 * another. Reference fields stay null and numbers stay 0 or false until set, unlike the -1 ID
 * defaults of AllocationTransaction. The ID comes from PersistentObject through the one-argument
 * constructor.
 */
package obvatia.bl.delivery;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.delivery.Route;
import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Stay;

/**
 * BagTag of the delivery, scanning and plant part, written from its callers.
 */
public class BagTag extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private Container container;
  /**
   * The three java.sql.Date fields (delivery, pick-up, planned delivery) carry only a day, while
   * the Timestamp fields below carry a date and a time.
   */
  private Date deliveryDate;
  private DistributionPoint distributionPoint;
  private Timestamp lastScanTimestamp;
  private PackingNote packingNote;
  private Date pickUpDate;
  /**
   * Pick-up route and stop are kept apart from route and stop further down, so a bag can hold
   * different routes for pick-up and delivery. Setting one pair leaves the other unchanged.
   */
  private Route pickUpRoute;
  private Stop pickUpStop;
  private Date plannedDeliveryDate;
  private String primaryID;
  private int priority;
  private Route route;
  /**
   * Sorting and unloading each pair a user with a Timestamp. The setters are independent, so
   * recording one without the other leaves the pair out of step.
   */
  private SysUserProfile sortSystemUser;
  private Timestamp sortedDate;
  /**
   * Status and priority are plain ints stored as given; no range is checked here.
   */
  private int status;
  private Stay stay;
  private Stop stop;
  private SysUserProfile unloadSystemUser;
  private Timestamp unloadedDate;
  private Workstation workstation;
  private boolean extraBag;
  private boolean unexpected;

  public BagTag() {
  }

  public BagTag(long id) {
    // Sets only the ID; every other field keeps its default until its setter runs.
    setID(id);
  }

  public Container getContainer() {
    return container;
  }

  public Date getDeliveryDate() {
    return deliveryDate;
  }

  public DistributionPoint getDistributionPoint() {
    return distributionPoint;
  }

  public Timestamp getLastScanTimestamp() {
    // Returns the stored Timestamp itself, so a caller that changes it with setTime also changes
    // this bag's value.
    return lastScanTimestamp;
  }

  public PackingNote getPackingNote() {
    return packingNote;
  }

  public Date getPickUpDate() {
    return pickUpDate;
  }

  public Route getPickUpRoute() {
    return pickUpRoute;
  }

  public Stop getPickUpStop() {
    return pickUpStop;
  }

  public Date getPlannedDeliveryDate() {
    return plannedDeliveryDate;
  }

  public String getPrimaryID() {
    return primaryID;
  }

  public int getPriority() {
    return priority;
  }

  public Route getRoute() {
    return route;
  }

  public SysUserProfile getSortSystemUser() {
    return sortSystemUser;
  }

  public Timestamp getSortedDate() {
    return sortedDate;
  }

  public int getStatus() {
    return status;
  }

  public Stay getStay() {
    return stay;
  }

  public Stop getStop() {
    return stop;
  }

  public SysUserProfile getUnloadSystemUser() {
    return unloadSystemUser;
  }

  public Timestamp getUnloadedDate() {
    return unloadedDate;
  }

  public Workstation getWorkstation() {
    return workstation;
  }

  public boolean isExtraBag() {
    return extraBag;
  }

  public boolean isUnexpected() {
    return unexpected;
  }

  public void setContainer(Container container) {
    // Stores the reference as given, null included; the container object is shared with the caller
    // rather than copied.
    this.container = container;
  }

  public void setDeliveryDate(Date deliveryDate) {
    this.deliveryDate = deliveryDate;
  }

  public void setDistributionPoint(DistributionPoint distributionPoint) {
    this.distributionPoint = distributionPoint;
  }

  public void setExtraBag(boolean extraBag) {
    this.extraBag = extraBag;
  }

  public void setLastScanTimestamp(Timestamp lastScanTimestamp) {
    this.lastScanTimestamp = lastScanTimestamp;
  }

  public void setPackingNote(PackingNote packingNote) {
    this.packingNote = packingNote;
  }

  public void setPickUpDate(Date pickUpDate) {
    this.pickUpDate = pickUpDate;
  }

  public void setPickUpRoute(Route pickUpRoute) {
    this.pickUpRoute = pickUpRoute;
  }

  public void setPickUpStop(Stop pickUpStop) {
    this.pickUpStop = pickUpStop;
  }

  public void setPlannedDeliveryDate(Date plannedDeliveryDate) {
    this.plannedDeliveryDate = plannedDeliveryDate;
  }

  public void setPrimaryID(String primaryID) {
    this.primaryID = primaryID;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public void setRoute(Route route) {
    this.route = route;
  }

  public void setSortSystemUser(SysUserProfile sortSystemUser) {
    this.sortSystemUser = sortSystemUser;
  }

  public void setSortedDate(Timestamp sortedDate) {
    this.sortedDate = sortedDate;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setStay(Stay stay) {
    this.stay = stay;
  }

  public void setStop(Stop stop) {
    this.stop = stop;
  }

  public void setUnexpected(boolean unexpected) {
    this.unexpected = unexpected;
  }

  public void setUnloadSystemUser(SysUserProfile unloadSystemUser) {
    this.unloadSystemUser = unloadSystemUser;
  }

  public void setUnloadedDate(Timestamp unloadedDate) {
    this.unloadedDate = unloadedDate;
  }

  public void setWorkstation(Workstation workstation) {
    this.workstation = workstation;
  }
}
