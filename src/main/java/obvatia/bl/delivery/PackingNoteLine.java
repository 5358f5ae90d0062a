/*
 * Carries one line of a packing note as a serializable persistent object. It holds the product,
 * size and finishing method, the owning note and invoice header, and many quantity, price, tax and
 * reason fields. Every member is a plain accessor that stores or returns the field as is, with no
 * validation or derived value. Whole-unit counts such as the delivered, to-be-delivered and
 * variation amounts and the bundle counts are ints, while the replacement, no-charge and rent
 * quantities are doubles. Two overloads of setPrice feed the same nullable Double field.
 */
package obvatia.bl.delivery;

import obvatia.bl.garment.ReasonCode;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * A line of a delivery note (PACKINGNOTELINE): product, size and finishing method with the quantities to deliver,
 * delivered and varied, prices and the no-charge quantities that invoicing reads.
 */
public class PackingNoteLine extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private ReasonCode adjustmentReason;
  /**
   * A raw ArrayList, so its elements are not type-checked at compile time and readers must cast
   * them; it is null until set.
   */
  private ArrayList allDeliverySchemes;
  /**
   * Amount and standard amount are doubles kept beside the int delivered and to-be-delivered
   * amounts; nothing here keeps them in step.
   */
  private double amount;
  private double autoReplacementQty;
  /**
   * bundleQty and scannedBundles are separate ints; the class does not compare them.
   */
  private int bundleQty;
  private String customCode;
  private String customDesc;
  /**
   * Delivered, to-be-delivered and variation amounts are independent ints; no setter recomputes
   * one from the others.
   */
  private int deliveredAmount;
  private double deliveredCogQty;
  private double discount;
  private FinishingMethod finishingMethod;
  private ReasonCode freeOfChargeReason;
  private InvoiceHeader invoiceHeader;
  private String location;
  /**
   * The five no-charge quantities are separate doubles that default to 0.0; the class neither sums
   * them nor compares them with the delivered amount.
   */
  private double noChargeActiveSeason;
  private double noChargeFirstIssue;
  private double noChargeFirstIssueCog;
  private double noChargePrevRejected;
  private double noChargePrevShortage;
  private double noDeliveryAmount;
  /**
   * An int code stored as given; it is 0 until set.
   */
  private int origin;
  /**
   * Back reference to the owning note; its setter changes only this field and adds nothing to the
   * note.
   */
  private PackingNote packingNote;
  private long packingSequence;
  /**
   * Boxed so that null can mean no price, apart from a price of 0.0. getPrice may return null, and
   * unboxing that null throws a NullPointerException.
   */
  private Double price;
  /**
   * Nullable like price, but it has only the Double setter.
   */
  private Double priceCOG;
  private Product product;
  private int putUpType;
  private double replacementQty;
  private int scannedBundles;
  private SizeDefinition sizeDefinition;
  private double standardAmount;
  /**
   * Tax group code and tax percentage are stored side by side; the percentage is not looked up
   * from the code here.
   */
  private String taxGroupCode;
  private double taxPercentage;
  private int toBeDeliveredAmount;
  private double updateRentQty;
  private int variationAmount;
  /**
   * Creation user id and timestamp have setters and getters, but no other member of the class
   * reads them.
   */
  private long creationSystemUserId;
  private Timestamp creationTimestamp;

  public PackingNoteLine() {
  }

  public PackingNoteLine(long id) {
    setID(id);
  }

  public ReasonCode getAdjustmentReason() {
    return adjustmentReason;
  }

  /**
   * Returns the stored list itself, not a copy, so any change a caller makes shows in this line.
   */
  public ArrayList getAllDeliverySchemes() {
    return allDeliverySchemes;
  }

  public double getAmount() {
    return amount;
  }

  public double getAutoReplacementQty() {
    return autoReplacementQty;
  }

  public int getBundleQty() {
    return bundleQty;
  }

  public String getCustomCode() {
    return customCode;
  }

  public String getCustomDesc() {
    return customDesc;
  }

  public int getDeliveredAmount() {
    return deliveredAmount;
  }

  public double getDeliveredCogQty() {
    return deliveredCogQty;
  }

  public double getDiscount() {
    return discount;
  }

  public FinishingMethod getFinishingMethod() {
    return finishingMethod;
  }

  public ReasonCode getFreeOfChargeReason() {
    return freeOfChargeReason;
  }

  public InvoiceHeader getInvoiceHeader() {
    return invoiceHeader;
  }

  public String getLocation() {
    return location;
  }

  public double getNoChargeActiveSeason() {
    return noChargeActiveSeason;
  }

  public double getNoChargeFirstIssue() {
    return noChargeFirstIssue;
  }

  public double getNoChargeFirstIssueCog() {
    return noChargeFirstIssueCog;
  }

  public double getNoChargePrevRejected() {
    return noChargePrevRejected;
  }

  public double getNoChargePrevShortage() {
    return noChargePrevShortage;
  }

  public double getNoDeliveryAmount() {
    return noDeliveryAmount;
  }

  public int getOrigin() {
    return origin;
  }

  public PackingNote getPackingNote() {
    return packingNote;
  }

  public long getPackingSequence() {
    return packingSequence;
  }

  /**
   * May be null when no price was set; the double overload never stores null.
   */
  public Double getPrice() {
    return price;
  }

  public Double getPriceCOG() {
    return priceCOG;
  }

  public Product getProduct() {
    return product;
  }

  public int getPutUpType() {
    return putUpType;
  }

  public double getReplacementQty() {
    return replacementQty;
  }

  public int getScannedBundles() {
    return scannedBundles;
  }

  public SizeDefinition getSizeDefinition() {
    return sizeDefinition;
  }

  public double getStandardAmount() {
    return standardAmount;
  }

  public String getTaxGroupCode() {
    return taxGroupCode;
  }

  public double getTaxPercentage() {
    return taxPercentage;
  }

  public int getToBeDeliveredAmount() {
    return toBeDeliveredAmount;
  }

  public double getUpdateRentQty() {
    return updateRentQty;
  }

  public int getVariationAmount() {
    return variationAmount;
  }

  public void setBundleQty(int bundleQty) {
    this.bundleQty = bundleQty;
  }

  public void setCreationSystemUserId(long creationSystemUserId) {
    this.creationSystemUserId = creationSystemUserId;
  }

  public void setCreationTimestamp(Timestamp creationTimestamp) {
    this.creationTimestamp = creationTimestamp;
  }

  public void setDeliveredAmount(int deliveredAmount) {
    this.deliveredAmount = deliveredAmount;
  }

  public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
    this.invoiceHeader = invoiceHeader;
  }

  public void setOrigin(int origin) {
    this.origin = origin;
  }

  public void setPackingNote(PackingNote packingNote) {
    this.packingNote = packingNote;
  }

  /**
   * This overload takes a Double, so it is chosen for null or an already boxed value;
   * setPrice(null) clears the price.
   */
  public void setPrice(Double price) {
    this.price = price;
  }

  public void setProduct(Product product) {
    this.product = product;
  }

  public void setPutUpType(int putUpType) {
    this.putUpType = putUpType;
  }

  public void setToBeDeliveredAmount(int toBeDeliveredAmount) {
    this.toBeDeliveredAmount = toBeDeliveredAmount;
  }

  public void setVariationAmount(int variationAmount) {
    this.variationAmount = variationAmount;
  }

  public void setAmount(double amount) {
    this.amount = amount;
  }

  public void setFinishingMethod(FinishingMethod finishingMethod) {
    this.finishingMethod = finishingMethod;
  }

  public void setFreeOfChargeReason(ReasonCode freeOfChargeReason) {
    this.freeOfChargeReason = freeOfChargeReason;
  }

  public void setSizeDefinition(SizeDefinition sizeDefinition) {
    this.sizeDefinition = sizeDefinition;
  }

  public void setAdjustmentReason(ReasonCode adjustmentReason) {
    this.adjustmentReason = adjustmentReason;
  }

  public void setAllDeliverySchemes(ArrayList allDeliverySchemes) {
    this.allDeliverySchemes = allDeliverySchemes;
  }

  public void setAutoReplacementQty(double autoReplacementQty) {
    this.autoReplacementQty = autoReplacementQty;
  }

  public void setCustomCode(String customCode) {
    this.customCode = customCode;
  }

  public void setCustomDesc(String customDesc) {
    this.customDesc = customDesc;
  }

  public void setDeliveredCogQty(double deliveredCogQty) {
    this.deliveredCogQty = deliveredCogQty;
  }

  public void setDiscount(double discount) {
    this.discount = discount;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public void setNoChargeActiveSeason(double noChargeActiveSeason) {
    this.noChargeActiveSeason = noChargeActiveSeason;
  }

  public void setNoChargeFirstIssue(double noChargeFirstIssue) {
    this.noChargeFirstIssue = noChargeFirstIssue;
  }

  public void setNoChargeFirstIssueCog(double noChargeFirstIssueCog) {
    this.noChargeFirstIssueCog = noChargeFirstIssueCog;
  }

  public void setNoChargePrevRejected(double noChargePrevRejected) {
    this.noChargePrevRejected = noChargePrevRejected;
  }

  public void setNoChargePrevShortage(double noChargePrevShortage) {
    this.noChargePrevShortage = noChargePrevShortage;
  }

  public void setNoDeliveryAmount(double noDeliveryAmount) {
    this.noDeliveryAmount = noDeliveryAmount;
  }

  public void setPackingSequence(long packingSequence) {
    this.packingSequence = packingSequence;
  }

  /**
   * Only a Double setter exists here, so a primitive argument is boxed at the call.
   */
  public void setPriceCOG(Double priceCOG) {
    this.priceCOG = priceCOG;
  }

  public void setReplacementQty(double replacementQty) {
    this.replacementQty = replacementQty;
  }

  public void setScannedBundles(int scannedBundles) {
    this.scannedBundles = scannedBundles;
  }

  public void setStandardAmount(double standardAmount) {
    this.standardAmount = standardAmount;
  }

  public void setTaxGroupCode(String taxGroupCode) {
    this.taxGroupCode = taxGroupCode;
  }

  public void setTaxPercentage(double taxPercentage) {
    this.taxPercentage = taxPercentage;
  }

  public void setUpdateRentQty(double updateRentQty) {
    this.updateRentQty = updateRentQty;
  }

  public long getCreationSystemUserId() {
    return creationSystemUserId;
  }

  public Timestamp getCreationTimestamp() {
    return creationTimestamp;
  }

  /** The price of the line (a float or double amount). */
  public void setPrice(double price) {
    // Autoboxes the double into the Double field. For primitive arguments only this overload
    // applies: setPrice(12) widens 12 to 12.0 and lands here, and a float 1.5f widens to 1.5 the
    // same way.
    this.price = price;
  }
}
