/*
 * Carries a bag tag's data in flat form. Where BagTag holds objects for customer, department,
 * distribution point, routes, stops, stay and workstation, this class holds their IDs, numbers and
 * descriptions as plain values. It does not extend PersistentObject, so it keeps its own iD field,
 * set by the one-argument constructor or by setID. Accessors only store and return values, with no
 * checks. IDs and numbers are primitives that read 0 until set, unlike the -1 defaults of
 * AllocationTransaction and DeliveryHistory, so an unset ID shows here as 0.
 */
package obvatia.bl.delivery;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * DTOBagTag of the delivery, scanning and plant part, written from its callers.
 */
public class DTOBagTag {

  /**
   * The packing note appears both as an ID and, further down, as a number (packingNoteNR); the two
   * are set separately.
   */
  private long packingNoteID;
  private long customerID;
  private String customerName;
  private long customerNumber;
  private Date deliveryDate;
  private String departmentDescription;
  /**
   * Department, distribution point and customer each come as an ID, a number and a name or
   * description, all set one by one; nothing here keeps them matching.
   */
  private long departmentID;
  private long departmentNumber;
  private String distributionPointDesc;
  private long distributionPointID;
  private long distributionPointNr;
  /**
   * Flags default to false, and status and priority to 0, the same as on a new BagTag.
   */
  private boolean extraBag;
  private Timestamp lastScanTimestamp;
  private long packingNoteNR;
  /**
   * Three route sets are held: pickUp-prefixed, pn-prefixed and plain route fields, each with its
   * own ID, number and description. The stops likewise have pickUp, pn and plain numbers.
   */
  private Date pickUpDate;
  private String pickUpRouteDesc;
  private long pickUpRouteID;
  private int pickUpRouteNumber;
  private long pickUpStopID;
  private int pickUpStopNr;
  private String pnRouteDesc;
  private long pnRouteId;
  private int pnRouteNumber;
  private int pnStopNr;
  private String primaryID;
  private int priority;
  private String routeDesc;
  private long routeId;
  private int routeNumber;
  private Timestamp sortedDate;
  private int status;
  private String stayDescription;
  private long stayID;
  private long stopID;
  private int stopNr;
  /**
   * A single user ID, where BagTag keeps separate sort and unload user profiles.
   */
  private long systemUserID;
  /**
   * A timestamp of its own, separate from lastScanTimestamp, sortedDate and unloadedDate; each is
   * set by its own setter.
   */
  private Timestamp timestamp;
  private boolean unexpected;
  private Timestamp unloadedDate;
  private String workstationCode;
  private long workstationID;

  /**
   * Holds the ID directly, since there is no persistent base class; it is 0 until set.
   */
  private long iD;
  public DTOBagTag() {
  }

  public DTOBagTag(long id) {
    // Assigns the field directly; setID below writes the same field, so whichever call comes later
    // wins.
    this.iD = id;
  }

  public long getPackingNoteID() {
    return packingNoteID;
  }

  public void setCustomerID(long customerID) {
    this.customerID = customerID;
  }

  public void setCustomerName(String customerName) {
    this.customerName = customerName;
  }

  public void setCustomerNumber(long customerNumber) {
    this.customerNumber = customerNumber;
  }

  public void setDeliveryDate(Date deliveryDate) {
    this.deliveryDate = deliveryDate;
  }

  public void setDepartmentDescription(String departmentDescription) {
    this.departmentDescription = departmentDescription;
  }

  public void setDepartmentID(long departmentID) {
    this.departmentID = departmentID;
  }

  public void setDepartmentNumber(long departmentNumber) {
    this.departmentNumber = departmentNumber;
  }

  public void setDistributionPointDesc(String distributionPointDesc) {
    this.distributionPointDesc = distributionPointDesc;
  }

  public void setDistributionPointID(long distributionPointID) {
    this.distributionPointID = distributionPointID;
  }

  public void setDistributionPointNr(long distributionPointNr) {
    this.distributionPointNr = distributionPointNr;
  }

  public void setExtraBag(boolean extraBag) {
    this.extraBag = extraBag;
  }

  public void setLastScanTimestamp(Timestamp lastScanTimestamp) {
    this.lastScanTimestamp = lastScanTimestamp;
  }

  public void setPackingNoteID(long packingNoteID) {
    this.packingNoteID = packingNoteID;
  }

  public void setPackingNoteNR(long packingNoteNR) {
    this.packingNoteNR = packingNoteNR;
  }

  public void setPickUpDate(Date pickUpDate) {
    this.pickUpDate = pickUpDate;
  }

  public void setPickUpRouteDesc(String pickUpRouteDesc) {
    this.pickUpRouteDesc = pickUpRouteDesc;
  }

  public void setPickUpRouteID(long pickUpRouteID) {
    this.pickUpRouteID = pickUpRouteID;
  }

  public void setPickUpRouteNumber(int pickUpRouteNumber) {
    this.pickUpRouteNumber = pickUpRouteNumber;
  }

  public void setPickUpStopID(long pickUpStopID) {
    this.pickUpStopID = pickUpStopID;
  }

  public void setPickUpStopNr(int pickUpStopNr) {
    this.pickUpStopNr = pickUpStopNr;
  }

  public void setPnRouteDesc(String pnRouteDesc) {
    this.pnRouteDesc = pnRouteDesc;
  }

  public void setPnRouteId(long pnRouteId) {
    this.pnRouteId = pnRouteId;
  }

  public void setPnRouteNumber(int pnRouteNumber) {
    this.pnRouteNumber = pnRouteNumber;
  }

  public void setPnStopNr(int pnStopNr) {
    this.pnStopNr = pnStopNr;
  }

  public void setPrimaryID(String primaryID) {
    this.primaryID = primaryID;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public void setRouteDesc(String routeDesc) {
    this.routeDesc = routeDesc;
  }

  public void setRouteId(long routeId) {
    this.routeId = routeId;
  }

  public void setRouteNumber(int routeNumber) {
    this.routeNumber = routeNumber;
  }

  public void setSortedDate(Timestamp sortedDate) {
    this.sortedDate = sortedDate;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setStayDescription(String stayDescription) {
    this.stayDescription = stayDescription;
  }

  public void setStayID(long stayID) {
    this.stayID = stayID;
  }

  public void setStopID(long stopID) {
    this.stopID = stopID;
  }

  public void setStopNr(int stopNr) {
    this.stopNr = stopNr;
  }

  public void setSystemUserID(long systemUserID) {
    this.systemUserID = systemUserID;
  }

  public void setTimestamp(Timestamp timestamp) {
    this.timestamp = timestamp;
  }

  public void setUnexpected(boolean unexpected) {
    this.unexpected = unexpected;
  }

  public void setUnloadedDate(Timestamp unloadedDate) {
    this.unloadedDate = unloadedDate;
  }

  public void setWorkstationCode(String workstationCode) {
    this.workstationCode = workstationCode;
  }

  public void setWorkstationID(long workstationID) {
    this.workstationID = workstationID;
  }

  public long getID() {
    return iD;
  }

  public void setID(long iD) {
    this.iD = iD;
  }
}
