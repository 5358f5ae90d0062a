/*
 * Holds everything recorded for one delivery scan as a flat persistent record. This covers where
 * and when the scan happened, links to customer, product, size, unique item, wearer, delivery and
 * distribution points, the route control and packing note, plus counts and flags. Every getter and
 * setter moves one value straight in or out. Nothing ties the fields together or fills defaults
 * beyond Java's null, 0 and false. Customer, product, size and item are held as link objects
 * rather than as those records themselves.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;

/**
 * A scan of a garment delivered to a customer (DELIVERYSCAN), linked to the delivery note line.
 */
public class DeliveryScan extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Plain text naming the station. Unlike the workstation objects in sibling classes it is a
   * string, and it is not validated.
   */
  private String scanStation;
  private BusinessUnit businessUnit;
  private CustomerLink customerLink;
  private FinishingMethod finishingMethod;
  /**
   * numberOfDispatchCards and totalNumberOfPieces are independent ints. This class does not check
   * that they agree or are non-negative.
   */
  private int numberOfDispatchCards;
  private ProductLink productLink;
  private RouteControl routeControl;
  /**
   * The getter returns the stored Timestamp object itself, and Timestamp is mutable, so calling
   * setTime on the returned value also changes this scan.
   */
  private Timestamp scanTimeStamp;
  private SizeDefinitionLink sizeDefinitionLink;
  private int totalNumberOfPieces;
  private UniqueItemLink uniqueItemLink;
  private WearerEmploymentLink wearerEmploymentLink;
  /**
   * Both flags read false when the no-argument constructor is used and neither is set afterwards.
   */
  private boolean chargeWashing;
  private boolean fromStock;
  /**
   * An int, not a boolean. Any value is accepted, and it reads 0 until set.
   */
  private int outScanNoDelivery;
  private PackingNote packingNote;
  /**
   * Typed as Object, so the setter accepts any value and callers must cast what getPreviousStay
   * returns back to the type they stored.
   */
  private Object previousStay;
  private String batchNumber;
  private DeliveryPointLink deliveryPointLink;
  private DistributionPointLink distributionPointLink;
  private PlantDepartment plantDepartment;
  /**
   * Written with its full package name instead of an import. Like the other references it stays
   * null until set.
   */
  private obvatia.bl.garment.Locker locker;

  public DeliveryScan() {
  }

  /**
   * Sets the inherited ID so a scan can stand for an existing record before its other fields are
   * filled.
   */
  public DeliveryScan(long id) {
    setID(id);
  }

  public BusinessUnit getBusinessUnit() {
    return businessUnit;
  }

  public CustomerLink getCustomerLink() {
    return customerLink;
  }

  public FinishingMethod getFinishingMethod() {
    return finishingMethod;
  }

  public int getNumberOfDispatchCards() {
    return numberOfDispatchCards;
  }

  public ProductLink getProductLink() {
    return productLink;
  }

  public RouteControl getRouteControl() {
    return routeControl;
  }

  public Timestamp getScanTimeStamp() {
    return scanTimeStamp;
  }

  public SizeDefinitionLink getSizeDefinitionLink() {
    return sizeDefinitionLink;
  }

  public int getTotalNumberOfPieces() {
    return totalNumberOfPieces;
  }

  public UniqueItemLink getUniqueItemLink() {
    return uniqueItemLink;
  }

  public WearerEmploymentLink getWearerEmploymentLink() {
    return wearerEmploymentLink;
  }

  public boolean isChargeWashing() {
    return chargeWashing;
  }

  public boolean isFromStock() {
    return fromStock;
  }

  public void setBusinessUnit(BusinessUnit businessUnit) {
    this.businessUnit = businessUnit;
  }

  public void setChargeWashing(boolean chargeWashing) {
    this.chargeWashing = chargeWashing;
  }

  public void setFromStock(boolean fromStock) {
    this.fromStock = fromStock;
  }

  public void setOutScanNoDelivery(int outScanNoDelivery) {
    this.outScanNoDelivery = outScanNoDelivery;
  }

  public void setPackingNote(PackingNote packingNote) {
    this.packingNote = packingNote;
  }

  public void setPreviousStay(Object previousStay) {
    this.previousStay = previousStay;
  }

  public void setRouteControl(RouteControl routeControl) {
    this.routeControl = routeControl;
  }

  public void setScanTimeStamp(Timestamp scanTimeStamp) {
    this.scanTimeStamp = scanTimeStamp;
  }

  public void setWearerEmploymentLink(WearerEmploymentLink wearerEmploymentLink) {
    this.wearerEmploymentLink = wearerEmploymentLink;
  }

  public void setBatchNumber(String batchNumber) {
    this.batchNumber = batchNumber;
  }

  public void setCustomerLink(CustomerLink customerLink) {
    this.customerLink = customerLink;
  }

  public void setDeliveryPointLink(DeliveryPointLink deliveryPointLink) {
    this.deliveryPointLink = deliveryPointLink;
  }

  public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
    this.distributionPointLink = distributionPointLink;
  }

  public void setFinishingMethod(FinishingMethod finishingMethod) {
    this.finishingMethod = finishingMethod;
  }

  public void setPlantDepartment(PlantDepartment plantDepartment) {
    this.plantDepartment = plantDepartment;
  }

  public void setTotalNumberOfPieces(int totalNumberOfPieces) {
    this.totalNumberOfPieces = totalNumberOfPieces;
  }

  public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
    this.uniqueItemLink = uniqueItemLink;
  }

  public void setNumberOfDispatchCards(int numberOfDispatchCards) {
    this.numberOfDispatchCards = numberOfDispatchCards;
  }

  public void setProductLink(ProductLink productLink) {
    this.productLink = productLink;
  }

  public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
    this.sizeDefinitionLink = sizeDefinitionLink;
  }

  public int getOutScanNoDelivery() {
    return outScanNoDelivery;
  }

  public PackingNote getPackingNote() {
    return packingNote;
  }

  public Object getPreviousStay() {
    return previousStay;
  }

  public String getBatchNumber() {
    return batchNumber;
  }

  public DeliveryPointLink getDeliveryPointLink() {
    return deliveryPointLink;
  }

  public DistributionPointLink getDistributionPointLink() {
    return distributionPointLink;
  }

  public PlantDepartment getPlantDepartment() {
    return plantDepartment;
  }

  public String getScanStation() {
    return scanStation;
  }

  public void setScanStation(String scanStation) {
    this.scanStation = scanStation;
  }

  public obvatia.bl.garment.Locker getLocker() {
    return locker;
  }

  public void setLocker(obvatia.bl.garment.Locker locker) {
    this.locker = locker;
  }
}
