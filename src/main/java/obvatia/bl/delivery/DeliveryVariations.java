/*
 * Persistent record of a delivery variation: an amount of a product with a delivery date, a
 * distribution point, an end date, a reference, a reason code, a size, a finishing method and
 * several flags. The accessors only store and return values and derive nothing. Six fields are
 * typed Object, so their getters hand back whatever was set and callers must cast.
 */
package obvatia.bl.delivery;

import obvatia.bl.product.Product;
import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;

/**
 * DeliveryVariations of the delivery, scanning and plant part, written from its callers.
 */
public class DeliveryVariations extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private Product product;
  /**
   * Defaults to 0; any sign is accepted.
   */
  private int amount;
  private Date deliveryDate;
  private DistributionPoint distributionPoint;
  /**
   * endDate and deliveryDate are both java.sql.Date, and no setter checks that one precedes the
   * other.
   */
  private Date endDate;
  private String reference;
  private boolean addToExistingPN;
  /**
   * Held as Object, so no type is checked on set; the same holds for causeNote, chargeStartDate,
   * deliveryScheme, packingNote and soilCountDate.
   */
  private Object adjustmentReason;
  private Object causeNote;
  private Object chargeStartDate;
  private Object deliveryScheme;
  private boolean fixedAmount;
  /**
   * Stored as a plain int and 0 until set.
   */
  private int origin;
  private Object packingNote;
  /**
   * DeliveryService.processDeliveryNote sets the PROCESSED column to Y for a packing note's
   * variations through updateColumn, not through this field, so a bean loaded before that call
   * keeps its old value here.
   */
  private boolean processed;
  private Object soilCountDate;
  private int soilCountSubType;
  private boolean updateRentQty;
  private FinishingMethod finishingMethod;
  private ReasonCode reasonCode;
  /**
   * SizeDefinition, FinishingMethod and ReasonCode are typed references, unlike the Object fields,
   * so their setters reject other types at compile time.
   */
  private SizeDefinition sizeDefinition;

  public DeliveryVariations() {
  }

  /**
   * Sets only the ID; every reference field stays null, the int fields 0 and the flags false until
   * set.
   */
  public DeliveryVariations(long id) {
    setID(id);
  }

  public int getAmount() {
    return amount;
  }

  public Date getDeliveryDate() {
    return deliveryDate;
  }

  public DistributionPoint getDistributionPoint() {
    return distributionPoint;
  }

  public Date getEndDate() {
    return endDate;
  }

  public String getReference() {
    return reference;
  }

  public void setAddToExistingPN(boolean addToExistingPN) {
    this.addToExistingPN = addToExistingPN;
  }

  public void setAdjustmentReason(Object adjustmentReason) {
    this.adjustmentReason = adjustmentReason;
  }

  public void setAmount(int amount) {
    this.amount = amount;
  }

  public void setCauseNote(Object causeNote) {
    this.causeNote = causeNote;
  }

  public void setChargeStartDate(Object chargeStartDate) {
    this.chargeStartDate = chargeStartDate;
  }

  public void setDeliveryDate(Date deliveryDate) {
    this.deliveryDate = deliveryDate;
  }

  public void setDeliveryScheme(Object deliveryScheme) {
    this.deliveryScheme = deliveryScheme;
  }

  public void setFixedAmount(boolean fixedAmount) {
    this.fixedAmount = fixedAmount;
  }

  public void setOrigin(int origin) {
    this.origin = origin;
  }

  public void setPackingNote(Object packingNote) {
    this.packingNote = packingNote;
  }

  public void setProcessed(boolean processed) {
    this.processed = processed;
  }

  public void setReference(String reference) {
    this.reference = reference;
  }

  public void setSoilCountDate(Object soilCountDate) {
    this.soilCountDate = soilCountDate;
  }

  public void setSoilCountSubType(int soilCountSubType) {
    this.soilCountSubType = soilCountSubType;
  }

  public void setUpdateRentQty(boolean updateRentQty) {
    this.updateRentQty = updateRentQty;
  }

  public void setDistributionPoint(DistributionPoint distributionPoint) {
    this.distributionPoint = distributionPoint;
  }

  public void setFinishingMethod(FinishingMethod finishingMethod) {
    this.finishingMethod = finishingMethod;
  }

  public void setReasonCode(ReasonCode reasonCode) {
    this.reasonCode = reasonCode;
  }

  public void setSizeDefinition(SizeDefinition sizeDefinition) {
    this.sizeDefinition = sizeDefinition;
  }

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }

  public boolean isAddToExistingPN() {
    return addToExistingPN;
  }

  public Object getAdjustmentReason() {
    return adjustmentReason;
  }

  public Object getCauseNote() {
    return causeNote;
  }

  public Object getChargeStartDate() {
    return chargeStartDate;
  }

  public Object getDeliveryScheme() {
    return deliveryScheme;
  }

  public boolean isFixedAmount() {
    return fixedAmount;
  }

  public int getOrigin() {
    return origin;
  }

  public Object getPackingNote() {
    return packingNote;
  }

  public boolean isProcessed() {
    return processed;
  }

  public Object getSoilCountDate() {
    return soilCountDate;
  }

  public int getSoilCountSubType() {
    return soilCountSubType;
  }

  public boolean isUpdateRentQty() {
    return updateRentQty;
  }

  public FinishingMethod getFinishingMethod() {
    return finishingMethod;
  }

  public ReasonCode getReasonCode() {
    return reasonCode;
  }

  public SizeDefinition getSizeDefinition() {
    return sizeDefinition;
  }

  public Product getProduct() {
    return product;
  }

  public void setProduct(Product product) {
    this.product = product;
  }
}
