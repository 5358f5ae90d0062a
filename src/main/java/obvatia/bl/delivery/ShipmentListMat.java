/*
 * Holds one shipment list as a mutable bean: a number, a Status, a remark, three dates, and a
 * sending and a receiving side. Each side is given as a BusinessUnit plus a StockRoom. Setters
 * store arguments without checks, so keeping the unit and stock room of one side consistent is
 * left to callers. ShipmentListMatLine points back to this class, and no collection of lines is
 * kept here.
 */
package obvatia.bl.delivery;

import obvatia.bl.garment.StockRoom;
import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

/**
 * ShipmentListMat of the delivery, scanning and plant part, written from its callers.
 */
public class ShipmentListMat extends PersistentObject implements Serializable {

  /**
   * Fixed so serialized instances stay readable after recompiling. A different value rejects old
   * streams with InvalidClassException.
   */
  private static final long serialVersionUID = 1L;

  private Date closingDate;
  private Date completionDate;
  private Date creationDate;
  private String remark;
  private BusinessUnit shipFromBusinessUnit;
  private StockRoom shipFromStockroom;
  private BusinessUnit shipToBusinessUnit;
  private StockRoom shipToStockroom;
  /**
   * A long number kept apart from the inherited id. Nothing here makes it unique or keeps it in
   * step with the id.
   */
  private long shipmentListNumber;
  /**
   * A Status object carrying a status type and code. Which statuses a shipment list may take is
   * not enforced here, and the field stays null until set.
   */
  private Status status;

  public ShipmentListMat() {
  }

  /**
   * Sets only the identity; dates, sides, remark and status stay null, and the number stays zero.
   */
  public ShipmentListMat(long id) {
    setID(id);
  }

  public Date getClosingDate() {
    return closingDate;
  }

  public Date getCompletionDate() {
    return completionDate;
  }

  public Date getCreationDate() {
    return creationDate;
  }

  public String getRemark() {
    return remark;
  }

  public BusinessUnit getShipFromBusinessUnit() {
    return shipFromBusinessUnit;
  }

  public StockRoom getShipFromStockroom() {
    return shipFromStockroom;
  }

  public BusinessUnit getShipToBusinessUnit() {
    return shipToBusinessUnit;
  }

  public StockRoom getShipToStockroom() {
    return shipToStockroom;
  }

  public long getShipmentListNumber() {
    return shipmentListNumber;
  }

  public Status getStatus() {
    return status;
  }

  public void setClosingDate(Date closingDate) {
    this.closingDate = closingDate;
  }

  public void setCompletionDate(Date completionDate) {
    this.completionDate = completionDate;
  }

  public void setCreationDate(Date creationDate) {
    this.creationDate = creationDate;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public void setShipFromStockroom(StockRoom shipFromStockroom) {
    this.shipFromStockroom = shipFromStockroom;
  }

  public void setShipToStockroom(StockRoom shipToStockroom) {
    this.shipToStockroom = shipToStockroom;
  }

  public void setShipmentListNumber(long shipmentListNumber) {
    this.shipmentListNumber = shipmentListNumber;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  public void setShipFromBusinessUnit(BusinessUnit shipFromBusinessUnit) {
    this.shipFromBusinessUnit = shipFromBusinessUnit;
  }

  public void setShipToBusinessUnit(BusinessUnit shipToBusinessUnit) {
    this.shipToBusinessUnit = shipToBusinessUnit;
  }
}
