/*
 * A persisted record of one issue of goods. It holds who the goods were for: customer,
 * distribution point, wearer employment, and the business units for, processed by and invoiced. It
 * holds what was issued: product, size, quantity, reason code, stock room, location and work
 * order. It also holds the charges: amount, exchange and special-size charge status and price, and
 * whether the issue was free of charge. It only holds state: every field has a plain getter and
 * setter with no checks, so nulls and any number pass through as given, and the ID comes from
 * PersistentObject.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * IssueHistory of the delivery, scanning and plant part, written from its callers.
 */
public class IssueHistory extends PersistentObject implements Serializable {

  /**
   * A fixed serialVersionUID keeps serialized instances readable across builds. Changing it makes
   * earlier serialized forms fail to deserialize.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Set by callers. It marks an issue drawn from non-unique stock, and nothing in this class ties
   * it to the other fields.
   */
  private boolean fromNonUniqueStock;
  private BusinessUnit invoicedBusinessUnit;
  private boolean freeOfCharge;
  private double amount;
  private Date assignDate;
  private Customer customer;
  private DistributionPoint distributionPoint;
  /**
   * The charge statuses are bytes, so any value from -128 to 127 can be stored. Which values are
   * meaningful is decided outside this class.
   */
  private byte exchangeChargeStatus;
  private BusinessUnit forBusinessUnit;
  private int issueStatus;
  private BusinessUnit processBusinessUnit;
  private Product product;
  /**
   * Quantity is a double, so fractional quantities can be stored.
   */
  private double quantity;
  /**
   * ReasonCode is written out in full here because it is not imported in this file.
   */
  private obvatia.bl.garment.ReasonCode reasonCode;
  private SizeDefinition sizeDefinition;
  private byte specialSizeChargeStatus;
  private WearerEmployment wearerEmployment;
  /**
   * The original grade and stock definition are typed as Object, so any value can be set. Readers
   * must cast the result and get a ClassCastException if it is of another type.
   */
  private Object originalGrade;
  private Object originalStockDefPerItem;
  private StockRoom stockRoom;
  private WorkOrder workOrder;
  private double exchangeChargePrice;
  private double specialSizeChargePrice;
  private StockRoomLocation stockRoomLocation;

  public IssueHistory() {
  }

  /**
   * Sets only the ID. Every other field keeps its Java default: null for objects, 0 or 0.0 for
   * numbers and false for booleans.
   */
  public IssueHistory(long id) {
    setID(id);
  }

  public double getAmount() {
    return amount;
  }

  public Date getAssignDate() {
    return assignDate;
  }

  public Customer getCustomer() {
    return customer;
  }

  public DistributionPoint getDistributionPoint() {
    return distributionPoint;
  }

  public byte getExchangeChargeStatus() {
    return exchangeChargeStatus;
  }

  public BusinessUnit getForBusinessUnit() {
    return forBusinessUnit;
  }

  public int getIssueStatus() {
    return issueStatus;
  }

  public BusinessUnit getProcessBusinessUnit() {
    return processBusinessUnit;
  }

  public Product getProduct() {
    return product;
  }

  public double getQuantity() {
    return quantity;
  }

  public obvatia.bl.garment.ReasonCode getReasonCode() {
    return reasonCode;
  }

  public SizeDefinition getSizeDefinition() {
    return sizeDefinition;
  }

  public byte getSpecialSizeChargeStatus() {
    return specialSizeChargeStatus;
  }

  public WearerEmployment getWearerEmployment() {
    return wearerEmployment;
  }

  public void setAmount(double amount) {
    this.amount = amount;
  }

  public void setExchangeChargeStatus(byte exchangeChargeStatus) {
    this.exchangeChargeStatus = exchangeChargeStatus;
  }

  public void setIssueStatus(int issueStatus) {
    this.issueStatus = issueStatus;
  }

  public void setOriginalGrade(Object originalGrade) {
    this.originalGrade = originalGrade;
  }

  public void setOriginalStockDefPerItem(Object originalStockDefPerItem) {
    this.originalStockDefPerItem = originalStockDefPerItem;
  }

  public void setSpecialSizeChargeStatus(byte specialSizeChargeStatus) {
    this.specialSizeChargeStatus = specialSizeChargeStatus;
  }

  public void setStockRoom(StockRoom stockRoom) {
    this.stockRoom = stockRoom;
  }

  public void setWorkOrder(WorkOrder workOrder) {
    this.workOrder = workOrder;
  }

  public void setExchangeChargePrice(double exchangeChargePrice) {
    this.exchangeChargePrice = exchangeChargePrice;
  }

  public void setSpecialSizeChargePrice(double specialSizeChargePrice) {
    this.specialSizeChargePrice = specialSizeChargePrice;
  }

  public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
    this.stockRoomLocation = stockRoomLocation;
  }

  public void setAssignDate(Date assignDate) {
    this.assignDate = assignDate;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public void setDistributionPoint(DistributionPoint distributionPoint) {
    this.distributionPoint = distributionPoint;
  }

  public void setForBusinessUnit(BusinessUnit forBusinessUnit) {
    this.forBusinessUnit = forBusinessUnit;
  }

  public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
    this.processBusinessUnit = processBusinessUnit;
  }

  public void setProduct(Product product) {
    this.product = product;
  }

  public void setQuantity(double quantity) {
    this.quantity = quantity;
  }

  public void setReasonCode(obvatia.bl.garment.ReasonCode reasonCode) {
    this.reasonCode = reasonCode;
  }

  public void setSizeDefinition(SizeDefinition sizeDefinition) {
    this.sizeDefinition = sizeDefinition;
  }

  public void setWearerEmployment(WearerEmployment wearerEmployment) {
    this.wearerEmployment = wearerEmployment;
  }

  public Object getOriginalGrade() {
    return originalGrade;
  }

  public Object getOriginalStockDefPerItem() {
    return originalStockDefPerItem;
  }

  public StockRoom getStockRoom() {
    return stockRoom;
  }

  public WorkOrder getWorkOrder() {
    return workOrder;
  }

  public double getExchangeChargePrice() {
    return exchangeChargePrice;
  }

  public double getSpecialSizeChargePrice() {
    return specialSizeChargePrice;
  }

  public StockRoomLocation getStockRoomLocation() {
    return stockRoomLocation;
  }

  /**
   * Free of charge is a separate flag, so it can be true while amount and the charge prices still
   * hold non-zero values.
   */
  public boolean isFreeOfCharge() {
    return freeOfCharge;
  }

  public void setFreeOfCharge(boolean freeOfCharge) {
    this.freeOfCharge = freeOfCharge;
  }

  public boolean isFromNonUniqueStock() {
    return fromNonUniqueStock;
  }

  public void setFromNonUniqueStock(boolean fromNonUniqueStock) {
    this.fromNonUniqueStock = fromNonUniqueStock;
  }

  public BusinessUnit getInvoicedBusinessUnit() {
    return invoicedBusinessUnit;
  }

  public void setInvoicedBusinessUnit(BusinessUnit invoicedBusinessUnit) {
    this.invoicedBusinessUnit = invoicedBusinessUnit;
  }
}
