/*
 * Records one scan event as a persistent row. It holds what was scanned (primary and secondary ID
 * codes, unique item, product and size), the transaction type and status, the stay before and
 * after, the customer, wearer, distribution point and route links, and where and when the scan
 * happened. Builders such as RaggedItem.makeScan fill the transaction type, status, stay, IDs,
 * customer, business unit, scan station and calendar fields from one timestamp. ScanProcedures
 * then sets scanTimestamp to its own moment before creating the row. All members are plain
 * accessors and the class checks nothing itself.
 */
package obvatia.bl.scan;

import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.QualityGrade;
import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.TreatmentType;

/**
 * A scan of a unique item (SCAN): the transaction, where and when it was scanned, and the item's status, stay, customer and wearer at that moment.
 */
public class Scan extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private ProductLink productLink;
  private SizeDefinitionLink sizeDefinitionLink;
  /**
   * The stay before this scan, while stay holds the one set by it; RaggedItem.makeScan sets only
   * stay, so on its scans this remains null.
   */
  private Stay prevStay;
  private String primaryID;
  /**
   * RaggedItem.makeScan derives week, year and dayNo from the same timestamp it stores here, so
   * the four agree on the scans it builds.
   */
  private Timestamp scanTimestamp;
  private Stay stay;
  private WearerEmploymentLink wearerEmploymentLink;
  private String batchnumber;
  /**
   * In RaggedItem.makeScan this is a link holding only the customer's ID, and it stays null when
   * the ragged item has no customer.
   */
  private CustomerLink customerLink;
  private boolean customerOwned;
  private int daysLate;
  private DistributionPointLink distributionPointLink;
  private Date issueDate;
  private QualityGrade qualityGrade;
  private ReasonCode reasonCode;
  private Route route;
  private int scanDateOffset;
  /**
   * The code of the session's workstation; it stays null when there is no session or the session
   * has no workstation, and businessUnit likewise stays null without a session.
   */
  private String scanStation;
  private String secondaryID;
  private WashingProcess washingProcess;
  private BusinessUnit businessUnit;
  private int dayNo;
  private Status status;
  /**
   * In ScanProcedures, 1 (TRANSACTIONTYPE_INSCAN) marks an in-scan and 2 (TRANSACTIONTYPE_OUTSCAN)
   * an out-scan; RaggedItem.makeScan takes the ID from its caller.
   */
  private TransactionType transactionType;
  private TreatmentType treatmentType;
  /**
   * Not set by RaggedItem.makeScan, so scans of ragged items can be traced only by primaryID and
   * secondaryID.
   */
  private UniqueItemLink uniqueItemLink;
  /**
   * The week number and the year that week belongs to, from ABSDateUtils.getWeekNumber and
   * getYearNumberOfWeek, set together with dayNo by RaggedItem.makeScan from the scan moment; all
   * three are 0 when no builder sets them.
   */
  private int week;
  private int year;

  public Scan() {
  }

  /**
   * Refers to an existing scan row by ID; every other field is null, false or 0.
   */
  public Scan(long id) {
    setID(id);
  }

  public Stay getPrevStay() {
    return prevStay;
  }

  public String getPrimaryID() {
    return primaryID;
  }

  public Timestamp getScanTimestamp() {
    return scanTimestamp;
  }

  public Stay getStay() {
    return stay;
  }

  public WearerEmploymentLink getWearerEmploymentLink() {
    return wearerEmploymentLink;
  }

  public void setBatchnumber(String batchnumber) {
    this.batchnumber = batchnumber;
  }

  public void setCustomerLink(CustomerLink customerLink) {
    this.customerLink = customerLink;
  }

  public void setCustomerOwned(boolean customerOwned) {
    this.customerOwned = customerOwned;
  }

  public void setDaysLate(int daysLate) {
    this.daysLate = daysLate;
  }

  public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
    this.distributionPointLink = distributionPointLink;
  }

  public void setIssueDate(Date issueDate) {
    this.issueDate = issueDate;
  }

  public void setPrevStay(Stay prevStay) {
    this.prevStay = prevStay;
  }

  public void setPrimaryID(String primaryID) {
    this.primaryID = primaryID;
  }

  public void setQualityGrade(QualityGrade qualityGrade) {
    this.qualityGrade = qualityGrade;
  }

  public void setReasonCode(ReasonCode reasonCode) {
    this.reasonCode = reasonCode;
  }

  public void setRoute(Route route) {
    this.route = route;
  }

  public void setScanDateOffset(int scanDateOffset) {
    this.scanDateOffset = scanDateOffset;
  }

  public void setScanStation(String scanStation) {
    this.scanStation = scanStation;
  }

  public void setScanTimestamp(Timestamp scanTimestamp) {
    this.scanTimestamp = scanTimestamp;
  }

  public void setSecondaryID(String secondaryID) {
    this.secondaryID = secondaryID;
  }

  public void setStay(Stay stay) {
    this.stay = stay;
  }

  public void setWashingProcess(WashingProcess washingProcess) {
    this.washingProcess = washingProcess;
  }

  public void setWearerEmploymentLink(WearerEmploymentLink wearerEmploymentLink) {
    this.wearerEmploymentLink = wearerEmploymentLink;
  }

  public void setBusinessUnit(BusinessUnit businessUnit) {
    this.businessUnit = businessUnit;
  }

  public void setDayNo(int dayNo) {
    this.dayNo = dayNo;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  public void setTransactionType(TransactionType transactionType) {
    this.transactionType = transactionType;
  }

  public void setTreatmentType(TreatmentType treatmentType) {
    this.treatmentType = treatmentType;
  }

  public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
    this.uniqueItemLink = uniqueItemLink;
  }

  public void setWeek(int week) {
    this.week = week;
  }

  public void setYear(int year) {
    this.year = year;
  }

  public String getBatchnumber() {
    return batchnumber;
  }

  public CustomerLink getCustomerLink() {
    return customerLink;
  }

  public boolean isCustomerOwned() {
    return customerOwned;
  }

  public int getDaysLate() {
    return daysLate;
  }

  public DistributionPointLink getDistributionPointLink() {
    return distributionPointLink;
  }

  public Date getIssueDate() {
    return issueDate;
  }

  public QualityGrade getQualityGrade() {
    return qualityGrade;
  }

  public ReasonCode getReasonCode() {
    return reasonCode;
  }

  public Route getRoute() {
    return route;
  }

  public int getScanDateOffset() {
    return scanDateOffset;
  }

  public String getScanStation() {
    return scanStation;
  }

  public String getSecondaryID() {
    return secondaryID;
  }

  public WashingProcess getWashingProcess() {
    return washingProcess;
  }

  public BusinessUnit getBusinessUnit() {
    return businessUnit;
  }

  public int getDayNo() {
    return dayNo;
  }

  public Status getStatus() {
    return status;
  }

  public TransactionType getTransactionType() {
    return transactionType;
  }

  public TreatmentType getTreatmentType() {
    return treatmentType;
  }

  public UniqueItemLink getUniqueItemLink() {
    return uniqueItemLink;
  }

  public int getWeek() {
    return week;
  }

  public int getYear() {
    return year;
  }

  public ProductLink getProductLink() {
    return productLink;
  }

  public void setProductLink(ProductLink productLink) {
    this.productLink = productLink;
  }

  public SizeDefinitionLink getSizeDefinitionLink() {
    return sizeDefinitionLink;
  }

  public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
    this.sizeDefinitionLink = sizeDefinitionLink;
  }
}
