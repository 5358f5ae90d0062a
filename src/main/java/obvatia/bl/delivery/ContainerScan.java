/*
 * Holds one container scan as a persistent, serializable record. Container.makeScan creates one
 * from a container and a session, filling in the container, transaction type, time, business unit,
 * user and both stays. Scan station and shipment list stay null until set here. All accessors only
 * store and return their fields.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;

/**
 * A scan of a container (CONTAINERSCAN): which container, with what transaction type, when, in which
 * business unit and at which scan station, the container's stay then and before, and the mat shipment
 * list it was scanned for.
 */
public class ContainerScan extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private String scanStation;
  private ShipmentListMat shipmentListMat;
  private Container container;
  /**
   * The transaction type is a long stored as given; this class checks no range.
   */
  private long transactionType;
  private Timestamp scanDateTime;
  private BusinessUnit businessUnit;
  /**
   * A user ID rather than a profile object. makeScan writes -1 when the session has no user
   * profile, so -1 means no user.
   */
  private long scanUserID;
  /**
   * Stay and previous stay are the container's values at scan time. They are separate references
   * and do not follow later setStay calls on the container.
   */
  private Stay stay;
  private Stay prevStay;

  public ContainerScan() {
  }

  public ContainerScan(long id) {
    setID(id);
  }

  public void setScanStation(String scanStation) {
    this.scanStation = scanStation;
  }

  public void setShipmentListMat(ShipmentListMat shipmentListMat) {
    this.shipmentListMat = shipmentListMat;
  }

  public String getScanStation() {
    return scanStation;
  }

  public ShipmentListMat getShipmentListMat() {
    return shipmentListMat;
  }

  public Container getContainer() {
    return container;
  }

  public void setContainer(Container container) {
    this.container = container;
  }

  public long getTransactionType() {
    return transactionType;
  }

  public void setTransactionType(long transactionType) {
    this.transactionType = transactionType;
  }

  public Timestamp getScanDateTime() {
    return scanDateTime;
  }

  public void setScanDateTime(Timestamp scanDateTime) {
    this.scanDateTime = scanDateTime;
  }

  public BusinessUnit getBusinessUnit() {
    return businessUnit;
  }

  public void setBusinessUnit(BusinessUnit businessUnit) {
    this.businessUnit = businessUnit;
  }

  public long getScanUserID() {
    return scanUserID;
  }

  public void setScanUserID(long scanUserID) {
    this.scanUserID = scanUserID;
  }

  public Stay getStay() {
    return stay;
  }

  public void setStay(Stay stay) {
    this.stay = stay;
  }

  public Stay getPrevStay() {
    return prevStay;
  }

  public void setPrevStay(Stay prevStay) {
    this.prevStay = prevStay;
  }
}
