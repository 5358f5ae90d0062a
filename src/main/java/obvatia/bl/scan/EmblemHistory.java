/*
 * Stores one emblem history line as a wide persistent record. It covers what was applied (emblem
 * product, template line, type) and to what (unique item, product, size, primary ID). It also
 * covers for whom (customer, wearer employment, distribution point, cost centre), where (business
 * unit, stock room, workstation code), and the amount, charge and invoicing fields. Every accessor
 * moves one value in or out with no checks, so callers alone keep the date parts and charges
 * consistent. Some facts appear twice, as an object and as copied text, such as the emblem product
 * and its code and description.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.GarmentSalesHistory;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.EmblemProduct;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * EmblemHistory of the delivery, scanning and plant part, written from its callers.
 */
public class EmblemHistory extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * amount and emblemCharge are separate doubles, and this class computes neither from the other
   * or from quantity. Because they are binary doubles, a sum of many values may differ slightly
   * from the exact decimal total.
   */
  private double amount;
  private BusinessUnit businessUnit;
  private Currency currency;
  private Customer customer;
  /**
   * day, week and year are ints held apart from issueDate and are not derived from it. A caller
   * that sets the date must set them too wherever they are read. Each reads 0 until set.
   */
  private int day;
  private DistributionPoint distributionPoint;
  private double emblemCharge;
  private EmblemProduct emblemProduct;
  private EmblemTemplateLine emblemTemplateLine;
  private int emblemType;
  private GarmentSalesHistory garmentSalesHistory;
  /**
   * Holds a raw ID rather than an invoice object. It reads 0 until set, which this class cannot
   * tell apart from an explicit 0.
   */
  private long invoiceHeaderID;
  /**
   * A second business unit beside businessUnit. The two are independent fields and may hold
   * different units.
   */
  private BusinessUnit invoicedBusinessUnit;
  private Date issueDate;
  /**
   * issueHistory and garmentSalesHistory are separate references, each null until set. Nothing
   * here requires either one, or only one, to be present.
   */
  private IssueHistory issueHistory;
  private String primaryID;
  private Product product;
  /**
   * A long count. Negative values are not rejected, and amount is not recomputed when it changes.
   */
  private long quantity;
  /**
   * Written with its full package name, like the locker in DeliveryScan. It stays null until set.
   */
  private obvatia.bl.garment.ReasonCode reasonCode;
  private SizeDefinition sizeDefinition;
  /**
   * An int status whose values are not defined here. It reads 0 until set.
   */
  private int status;
  private StockRoom stockRoom;
  private UniqueItem uniqueItem;
  private WearerEmployment wearerEmployment;
  private int week;
  /**
   * Keeps the workstation as a code string rather than a Workstation object, so it is not checked
   * against any workstation record.
   */
  private String workstationCode;
  private int year;
  /**
   * The cost centre code and description are plain strings stored on the record itself rather than
   * read through a linked object, so they keep the values they were given.
   */
  private String costCenterCode;
  private String costCenterDesc;
  /**
   * Text copies of the emblem product's code and description sit beside the emblemProduct
   * reference. Setting one does not update the others.
   */
  private String emblemProductCode;
  private String emblemProductDescription;

  public EmblemHistory() {
  }

  /**
   * Sets the inherited ID so the line can stand for an existing record.
   */
  public EmblemHistory(long id) {
    setID(id);
  }

  public double getAmount() {
    return amount;
  }

  public BusinessUnit getBusinessUnit() {
    return businessUnit;
  }

  public Currency getCurrency() {
    return currency;
  }

  public Customer getCustomer() {
    return customer;
  }

  public int getDay() {
    return day;
  }

  public DistributionPoint getDistributionPoint() {
    return distributionPoint;
  }

  public double getEmblemCharge() {
    return emblemCharge;
  }

  public EmblemProduct getEmblemProduct() {
    return emblemProduct;
  }

  public EmblemTemplateLine getEmblemTemplateLine() {
    return emblemTemplateLine;
  }

  public int getEmblemType() {
    return emblemType;
  }

  public GarmentSalesHistory getGarmentSalesHistory() {
    return garmentSalesHistory;
  }

  public long getInvoiceHeaderID() {
    return invoiceHeaderID;
  }

  public BusinessUnit getInvoicedBusinessUnit() {
    return invoicedBusinessUnit;
  }

  public Date getIssueDate() {
    return issueDate;
  }

  public IssueHistory getIssueHistory() {
    return issueHistory;
  }

  public String getPrimaryID() {
    return primaryID;
  }

  public Product getProduct() {
    return product;
  }

  public long getQuantity() {
    return quantity;
  }

  public obvatia.bl.garment.ReasonCode getReasonCode() {
    return reasonCode;
  }

  public SizeDefinition getSizeDefinition() {
    return sizeDefinition;
  }

  public int getStatus() {
    return status;
  }

  public StockRoom getStockRoom() {
    return stockRoom;
  }

  public UniqueItem getUniqueItem() {
    return uniqueItem;
  }

  public WearerEmployment getWearerEmployment() {
    return wearerEmployment;
  }

  public int getWeek() {
    return week;
  }

  public String getWorkstationCode() {
    return workstationCode;
  }

  public int getYear() {
    return year;
  }

  public void setAmount(double amount) {
    this.amount = amount;
  }

  public void setBusinessUnit(BusinessUnit businessUnit) {
    this.businessUnit = businessUnit;
  }

  public void setCostCenterCode(String costCenterCode) {
    this.costCenterCode = costCenterCode;
  }

  public void setCostCenterDesc(String costCenterDesc) {
    this.costCenterDesc = costCenterDesc;
  }

  public void setCurrency(Currency currency) {
    this.currency = currency;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public void setDay(int day) {
    this.day = day;
  }

  public void setDistributionPoint(DistributionPoint distributionPoint) {
    this.distributionPoint = distributionPoint;
  }

  public void setEmblemCharge(double emblemCharge) {
    this.emblemCharge = emblemCharge;
  }

  public void setEmblemProduct(EmblemProduct emblemProduct) {
    this.emblemProduct = emblemProduct;
  }

  public void setEmblemProductCode(String emblemProductCode) {
    this.emblemProductCode = emblemProductCode;
  }

  public void setEmblemProductDescription(String emblemProductDescription) {
    this.emblemProductDescription = emblemProductDescription;
  }

  public void setEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) {
    this.emblemTemplateLine = emblemTemplateLine;
  }

  public void setEmblemType(int emblemType) {
    this.emblemType = emblemType;
  }

  public void setGarmentSalesHistory(GarmentSalesHistory garmentSalesHistory) {
    this.garmentSalesHistory = garmentSalesHistory;
  }

  public void setInvoiceHeaderID(long invoiceHeaderID) {
    this.invoiceHeaderID = invoiceHeaderID;
  }

  public void setInvoicedBusinessUnit(BusinessUnit invoicedBusinessUnit) {
    this.invoicedBusinessUnit = invoicedBusinessUnit;
  }

  public void setIssueDate(Date issueDate) {
    this.issueDate = issueDate;
  }

  public void setIssueHistory(IssueHistory issueHistory) {
    this.issueHistory = issueHistory;
  }

  public void setPrimaryID(String primaryID) {
    this.primaryID = primaryID;
  }

  public void setProduct(Product product) {
    this.product = product;
  }

  public void setQuantity(long quantity) {
    this.quantity = quantity;
  }

  public void setReasonCode(obvatia.bl.garment.ReasonCode reasonCode) {
    this.reasonCode = reasonCode;
  }

  public void setSizeDefinition(SizeDefinition sizeDefinition) {
    this.sizeDefinition = sizeDefinition;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setStockRoom(StockRoom stockRoom) {
    this.stockRoom = stockRoom;
  }

  public void setUniqueItem(UniqueItem uniqueItem) {
    this.uniqueItem = uniqueItem;
  }

  public void setWearerEmployment(WearerEmployment wearerEmployment) {
    this.wearerEmployment = wearerEmployment;
  }

  public void setWeek(int week) {
    this.week = week;
  }

  public void setWorkstationCode(String workstationCode) {
    this.workstationCode = workstationCode;
  }

  public void setYear(int year) {
    this.year = year;
  }

  /**
   * These four getters for the cost centre and emblem product text sit apart from the rest but
   * behave the same way, returning null until the matching setter is called.
   */
  public String getCostCenterCode() {
    return costCenterCode;
  }

  public String getCostCenterDesc() {
    return costCenterDesc;
  }

  public String getEmblemProductCode() {
    return emblemProductCode;
  }

  public String getEmblemProductDescription() {
    return emblemProductDescription;
  }
}
