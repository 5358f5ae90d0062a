/*
 * Collects in one flat object what a bag tag scan needs to know about the bag tag, its customer,
 * department, delivery point, route, stay, packing note and workstation. It holds these as plain
 * IDs, numbers, text and dates rather than object references. It is not a PersistentObject, so it
 * carries its own id field, and it is serializable with a fixed version ID. No method computes or
 * checks any value, and each field keeps its Java default until set.
 */
package obvatia.bl.scan;

import java.sql.Time;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Written from its callers (delivery part).
 */
public class BagTagScanInfo implements java.io.Serializable {

  /**
   * A fixed version keeps serialized forms compatible when members change; fields added later read
   * their defaults when older data is deserialized.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Holds a day only, like the other java.sql.Date fields here.
   */
  private Date bagTagPlannedDeliveryDate;
  /**
   * Status, priority, stay number and stay type are int codes whose values this class does not
   * define.
   */
  private int bagTagStatus;
  private long bagTagStopID;
  private long customerID;
  private long deliveryPointID;
  private long departmentID;
  /**
   * The object's own identifier, since the class inherits none; it reads 0 until set.
   */
  private long id;
  private Date pickUpDate;
  private long pickUpRouteID;
  private long pickUpStopID;
  private int priority;
  /**
   * routeId is the route's long ID, while routeNumber further down is its int number.
   */
  private long routeId;
  private int stayNr;
  private int stayType;
  private String bagTagIDCode;
  private long bagTagRouteControlID;
  private String customerName;
  /**
   * Customer and department numbers are kept beside their IDs as separate long values, and neither
   * is derived from the other.
   */
  private long customerNumber;
  private Date deliveryDate;
  private String departmentDescription;
  private long departmentNumber;
  private String dipDescription;
  private long dipID;
  private long dipNr;
  /**
   * A Timestamp, so the last scan keeps both date and time of day.
   */
  private Timestamp lastScanTimestamp;
  private long packingNoteID;
  /**
   * The two colour values come in different forms, routeColor as text and routeTextColor as an
   * int.
   */
  private String routeColor;
  private String routeDesc;
  private int routeNumber;
  /**
   * A java.sql.Time, which holds a time of day without a date.
   */
  private Time routePackingDeadLine;
  private int routeTextColor;
  private String stayDescription;
  private long stayID;
  /**
   * The bag count is stored as given and is not derived from any other field.
   */
  private int totalBags;
  private long workstationID;
  /**
   * Free text with no format enforced here.
   */
  private String day;

  public Date getBagTagPlannedDeliveryDate() {
    return bagTagPlannedDeliveryDate;
  }

  public int getBagTagStatus() {
    return bagTagStatus;
  }

  public long getBagTagStopID() {
    return bagTagStopID;
  }

  public long getCustomerID() {
    return customerID;
  }

  public long getDeliveryPointID() {
    return deliveryPointID;
  }

  public long getDepartmentID() {
    return departmentID;
  }

  public long getId() {
    return id;
  }

  public Date getPickUpDate() {
    return pickUpDate;
  }

  public long getPickUpRouteID() {
    return pickUpRouteID;
  }

  public long getPickUpStopID() {
    return pickUpStopID;
  }

  public int getPriority() {
    return priority;
  }

  public long getRouteId() {
    return routeId;
  }

  public int getStayNr() {
    return stayNr;
  }

  public int getStayType() {
    return stayType;
  }

  public void setBagTagIDCode(String bagTagIDCode) {
    this.bagTagIDCode = bagTagIDCode;
  }

  public void setBagTagPlannedDeliveryDate(Date bagTagPlannedDeliveryDate) {
    this.bagTagPlannedDeliveryDate = bagTagPlannedDeliveryDate;
  }

  public void setBagTagRouteControlID(long bagTagRouteControlID) {
    this.bagTagRouteControlID = bagTagRouteControlID;
  }

  public void setBagTagStatus(int bagTagStatus) {
    this.bagTagStatus = bagTagStatus;
  }

  public void setBagTagStopID(long bagTagStopID) {
    this.bagTagStopID = bagTagStopID;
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

  public void setDipDescription(String dipDescription) {
    this.dipDescription = dipDescription;
  }

  public void setDipID(long dipID) {
    this.dipID = dipID;
  }

  public void setDipNr(long dipNr) {
    this.dipNr = dipNr;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setLastScanTimestamp(Timestamp lastScanTimestamp) {
    this.lastScanTimestamp = lastScanTimestamp;
  }

  public void setPackingNoteID(long packingNoteID) {
    this.packingNoteID = packingNoteID;
  }

  public void setRouteColor(String routeColor) {
    this.routeColor = routeColor;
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

  public void setRoutePackingDeadLine(Time routePackingDeadLine) {
    this.routePackingDeadLine = routePackingDeadLine;
  }

  public void setRouteTextColor(int routeTextColor) {
    this.routeTextColor = routeTextColor;
  }

  public void setStayDescription(String stayDescription) {
    this.stayDescription = stayDescription;
  }

  public void setStayID(long stayID) {
    this.stayID = stayID;
  }

  public void setStayNr(int stayNr) {
    this.stayNr = stayNr;
  }

  public void setStayType(int stayType) {
    this.stayType = stayType;
  }

  public void setTotalBags(int totalBags) {
    this.totalBags = totalBags;
  }

  public void setWorkstationID(long workstationID) {
    this.workstationID = workstationID;
  }

  public void setDay(String day) {
    this.day = day;
  }
}
