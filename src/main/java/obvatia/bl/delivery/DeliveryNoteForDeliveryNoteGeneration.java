/*
 * Carries the inputs for generating one delivery note: business unit, customer, delivery point,
 * dates, plant department, status and the other values its getters return. It is serializable but
 * is not a PersistentObject, so it has no ID of its own. Fields mix plain IDs with objects, such
 * as the business unit as a DTOBusinessUnit and the plant department as a PlantDepartment. Getters
 * and setters only return and store fields, with no checks.
 */
package obvatia.bl.delivery;

import obvatia.bl.customer.TransportArticle;
import obvatia.dto.plant.DTOBusinessUnit;
import java.sql.Date;
import obvatia.bl.plant.PlantDepartment;

/**
 * DeliveryNoteForDeliveryNoteGeneration of the delivery, scanning and plant part, written from its callers.
 */
public class DeliveryNoteForDeliveryNoteGeneration implements java.io.Serializable {

  private static final long serialVersionUID = 1L;

  private DTOBusinessUnit buDto;
  /**
   * The customer number and the customer ID are separate fields, set one by one; nothing here
   * keeps them matching.
   */
  private long custNo;
  private long customerID;
  private long delPointID;
  /**
   * Delivery date and production date are separate java.sql.Date values; no order between them is
   * checked.
   */
  private Date deliveryDate;
  private String dipDescr;
  private long dipID;
  private long employeeID;
  private long firstProductID;
  private int noOfColli;
  /**
   * packingNoteOrigin is a plain int; no range is checked here.
   */
  private int packingNoteOrigin;
  private PlantDepartment plantDepartment;
  private String pnRemark;
  private Date productionDate;
  private long routeId;
  /**
   * Uses the same Status type as ConsignmentNote. Object fields are null and numbers 0 until set,
   * and both booleans start false.
   */
  private Status status;
  private TransportArticle ta;
  private boolean createForWO;
  private boolean excludeInvoicedRouteControls;

  public DTOBusinessUnit getBuDto() {
    return buDto;
  }

  public long getCustNo() {
    return custNo;
  }

  public long getCustomerID() {
    return customerID;
  }

  public long getDelPointID() {
    return delPointID;
  }

  public Date getDeliveryDate() {
    return deliveryDate;
  }

  public String getDipDescr() {
    return dipDescr;
  }

  public long getDipID() {
    return dipID;
  }

  public long getEmployeeID() {
    return employeeID;
  }

  public long getFirstProductID() {
    return firstProductID;
  }

  public int getNoOfColli() {
    return noOfColli;
  }

  public int getPackingNoteOrigin() {
    return packingNoteOrigin;
  }

  public PlantDepartment getPlantDepartment() {
    return plantDepartment;
  }

  public String getPnRemark() {
    return pnRemark;
  }

  public Date getProductionDate() {
    return productionDate;
  }

  public long getRouteId() {
    return routeId;
  }

  public Status getStatus() {
    return status;
  }

  public TransportArticle getTa() {
    return ta;
  }

  public boolean isCreateForWO() {
    return createForWO;
  }

  public boolean isExcludeInvoicedRouteControls() {
    return excludeInvoicedRouteControls;
  }
  // The client fills the note to make (setters).

  public void setBuDto(DTOBusinessUnit buDto) {
    this.buDto = buDto;
  }

  public void setCustNo(long custNo) {
    this.custNo = custNo;
  }

  public void setCustomerID(long customerID) {
    this.customerID = customerID;
  }

  public void setDelPointID(long delPointID) {
    this.delPointID = delPointID;
  }

  public void setDeliveryDate(Date deliveryDate) {
    this.deliveryDate = deliveryDate;
  }

  public void setDipID(long dipID) {
    this.dipID = dipID;
  }

  public void setPlantDepartment(PlantDepartment plantDepartment) {
    this.plantDepartment = plantDepartment;
  }

  public void setProductionDate(Date productionDate) {
    this.productionDate = productionDate;
  }

  public void setStatus(Status status) {
    this.status = status;
  }
}
