/*
 * Holds a container as a persistent, serializable record: its type, its owning business unit and
 * customer, its current business unit, active dates, tare weight, and current and previous stay.
 * makeScan turns the container's present state into a new ContainerScan, which the caller fills
 * further and saves. Setting the container type does not copy that type's default tare weight;
 * tareWeight holds only what setTareWeight stored.
 */
package obvatia.bl.delivery;

import java.sql.Date;
import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.UserSession;

/**
 * Container of the delivery, scanning and plant part, written from its callers.
 */
public class Container extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private BusinessUnit businessUnit;
  private ContainerType containerType;
  private Date dateActive;
  private Date dateInactive;
  /**
   * Owner and current business unit are separate fields, so a container can be owned by one unit
   * and held by another. usedByOtherBU is a separate flag and is not derived from either field.
   */
  private BusinessUnit ownerBusinessUnit;
  private String primaryID;
  private Stay stay;
  private double tareWeight;
  private boolean usedByOtherBU;
  private Customer ownerCustomer;
  private Stay prevStay;

  public Container() {
  }

  public Container(long id) {
    setID(id);
  }

  public BusinessUnit getBusinessUnit() {
    return businessUnit;
  }

  public ContainerType getContainerType() {
    return containerType;
  }

  public Date getDateActive() {
    return dateActive;
  }

  public Date getDateInactive() {
    return dateInactive;
  }

  public BusinessUnit getOwnerBusinessUnit() {
    return ownerBusinessUnit;
  }

  public String getPrimaryID() {
    return primaryID;
  }

  public Stay getStay() {
    return stay;
  }

  public double getTareWeight() {
    return tareWeight;
  }

  public boolean isUsedByOtherBU() {
    return usedByOtherBU;
  }

  /**
   * A scan of this container now, of the transaction type, by the session's user in its business
   * unit, with the container's current and previous stay.
   */
  public ContainerScan makeScan(UserSession session, long transactionType) {
    // Builds a new scan on each call and saves nothing; session must not be null. The scan gets
    // the stay and previous stay references held at this moment, so later setStay calls do not
    // change an earlier scan.
    ContainerScan scan = new ContainerScan();
    scan.setContainer(this);
    scan.setTransactionType(transactionType);
    // The scan time comes from the system clock at the moment of the call, not from any date on
    // the container.
    scan.setScanDateTime(new java.sql.Timestamp(System.currentTimeMillis()));
    // Uses the session's business unit, not the container's own.
    scan.setBusinessUnit(session.getBusinessUnit());
    // If the session has no user profile, the scan user ID is -1. Scan station and shipment list
    // are left unset for the caller to fill.
    scan.setScanUserID(session.getSysUserProfile() == null ? -1 : session.getSysUserProfile().getID());
    scan.setStay(stay);
    scan.setPrevStay(prevStay);
    return scan;
  }

  public void setContainerType(ContainerType containerType) {
    this.containerType = containerType;
  }

  public void setOwnerCustomer(Customer ownerCustomer) {
    this.ownerCustomer = ownerCustomer;
  }

  public void setPrevStay(Stay prevStay) {
    this.prevStay = prevStay;
  }

  public void setPrimaryID(String primaryID) {
    this.primaryID = primaryID;
  }

  public void setStay(Stay stay) {
    this.stay = stay;
  }

  public void setTareWeight(double tareWeight) {
    this.tareWeight = tareWeight;
  }

  public void setBusinessUnit(BusinessUnit businessUnit) {
    this.businessUnit = businessUnit;
  }

  public void setDateActive(Date dateActive) {
    this.dateActive = dateActive;
  }

  public void setDateInactive(Date dateInactive) {
    this.dateInactive = dateInactive;
  }

  public void setOwnerBusinessUnit(BusinessUnit ownerBusinessUnit) {
    this.ownerBusinessUnit = ownerBusinessUnit;
  }

  public void setUsedByOtherBU(boolean usedByOtherBU) {
    this.usedByOtherBU = usedByOtherBU;
  }

  public Customer getOwnerCustomer() {
    return ownerCustomer;
  }

  public Stay getPrevStay() {
    return prevStay;
  }
}
