/*
 * Gathers the fixed history and purchase data of one unique item: purchase date and price,
 * supplier, currency, first and last issue dates, issue count, days in circulation and in stock,
 * replacement prices at first and last use, quality grade, reason code, stock-room location,
 * issuing work order, loss-charge data and a remark. Each field is set and read through its own
 * accessor, with no validation, and no value is derived from another. Nothing here ties related
 * fields together, such as firstIssueDate with lastIssueDate or purchasePrice with currency.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.product.Supplier;

/**
 * UniqueItemFixedInfo of the delivery, scanning and plant part, written from its callers.
 */
public class UniqueItemFixedInfo extends PersistentObject implements Serializable {

  /**
   * Fixed at 1L; changing it stops instances serialized before the change from deserializing.
   */
  private static final long serialVersionUID = 1L;

  /**
   * These doubles read 0.0 until they are set, so a price that was never loaded looks the same as
   * a price of zero.
   */
  private double histReplacementPriceFirstUse;
  private double histReplacementPriceLastUse;
  private Date lastIssueDate;
  private QualityGrade qualityGrade;
  private Currency currency;
  /**
   * These int counters start at 0 and nothing here bounds them, so a value that was never loaded
   * reads the same as a real zero.
   */
  private int daysInCircPrevIssue;
  private int daysInStockPrevious;
  private Date endDateFullRent;
  private Date firstIssueDate;
  /**
   * Typed as Object, so callers must cast what they read back; the setters accept any value,
   * including null.
   */
  private Object lossChargeDate;
  private Object lossChargeInvoiceLine;
  private int numberOfIssues;
  private Date purchaseDate;
  private double purchasePrice;
  private ReasonCode reasonCode;
  private Supplier supplier;
  /**
   * Starts false and is read through isTemporaryID, the boolean getter form, not through a
   * getTemporaryID method.
   */
  private boolean temporaryID;
  /**
   * Held as an int key rather than as a reference to an object, and reads 0 until it is set.
   */
  private int wearerInventoryCreditID;
  private Date lastOnStockDate;
  private StockRoomLocation stockRoomLocation;
  /**
   * Held as the whole WorkOrder object, like the other references here, so reading it returns what
   * was set without any lookup.
   */
  private WorkOrder issuedByWorkOrder;
  private String remark;

  public UniqueItemFixedInfo() {
  }

  /**
   * Sets only the ID through the inherited setter; references stay null, numbers 0 and the flag
   * false until each setter is called.
   */
  public UniqueItemFixedInfo(long id) {
    setID(id);
  }

  public double getHistReplacementPriceFirstUse() {
    return histReplacementPriceFirstUse;
  }

  public double getHistReplacementPriceLastUse() {
    return histReplacementPriceLastUse;
  }

  public Date getLastIssueDate() {
    return lastIssueDate;
  }

  public QualityGrade getQualityGrade() {
    return qualityGrade;
  }

  public void setCurrency(Currency currency) {
    this.currency = currency;
  }

  public void setDaysInCircPrevIssue(int daysInCircPrevIssue) {
    this.daysInCircPrevIssue = daysInCircPrevIssue;
  }

  public void setDaysInStockPrevious(int daysInStockPrevious) {
    this.daysInStockPrevious = daysInStockPrevious;
  }

  public void setEndDateFullRent(Date endDateFullRent) {
    this.endDateFullRent = endDateFullRent;
  }

  public void setFirstIssueDate(Date firstIssueDate) {
    this.firstIssueDate = firstIssueDate;
  }

  public void setHistReplacementPriceFirstUse(double histReplacementPriceFirstUse) {
    this.histReplacementPriceFirstUse = histReplacementPriceFirstUse;
  }

  public void setHistReplacementPriceLastUse(double histReplacementPriceLastUse) {
    this.histReplacementPriceLastUse = histReplacementPriceLastUse;
  }

  public void setLastIssueDate(Date lastIssueDate) {
    this.lastIssueDate = lastIssueDate;
  }

  public void setLossChargeDate(Object lossChargeDate) {
    this.lossChargeDate = lossChargeDate;
  }

  public void setLossChargeInvoiceLine(Object lossChargeInvoiceLine) {
    this.lossChargeInvoiceLine = lossChargeInvoiceLine;
  }

  public void setNumberOfIssues(int numberOfIssues) {
    this.numberOfIssues = numberOfIssues;
  }

  public void setPurchaseDate(Date purchaseDate) {
    this.purchaseDate = purchaseDate;
  }

  public void setPurchasePrice(double purchasePrice) {
    this.purchasePrice = purchasePrice;
  }

  public void setQualityGrade(QualityGrade qualityGrade) {
    this.qualityGrade = qualityGrade;
  }

  public void setReasonCode(ReasonCode reasonCode) {
    this.reasonCode = reasonCode;
  }

  public void setSupplier(Supplier supplier) {
    this.supplier = supplier;
  }

  public void setTemporaryID(boolean temporaryID) {
    this.temporaryID = temporaryID;
  }

  public void setWearerInventoryCreditID(int wearerInventoryCreditID) {
    this.wearerInventoryCreditID = wearerInventoryCreditID;
  }

  public int getDaysInCircPrevIssue() {
    return daysInCircPrevIssue;
  }

  public int getDaysInStockPrevious() {
    return daysInStockPrevious;
  }

  public Date getEndDateFullRent() {
    return endDateFullRent;
  }

  public Date getFirstIssueDate() {
    return firstIssueDate;
  }

  public Date getLastOnStockDate() {
    return lastOnStockDate;
  }

  public StockRoomLocation getStockRoomLocation() {
    return stockRoomLocation;
  }

  public void setIssuedByWorkOrder(WorkOrder issuedByWorkOrder) {
    this.issuedByWorkOrder = issuedByWorkOrder;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public void setStockRoomLocation(StockRoomLocation stockRoomLocation) {
    this.stockRoomLocation = stockRoomLocation;
  }

  public Currency getCurrency() {
    return currency;
  }

  public Object getLossChargeDate() {
    return lossChargeDate;
  }

  public Object getLossChargeInvoiceLine() {
    return lossChargeInvoiceLine;
  }

  public int getNumberOfIssues() {
    return numberOfIssues;
  }

  public Date getPurchaseDate() {
    return purchaseDate;
  }

  public double getPurchasePrice() {
    return purchasePrice;
  }

  public ReasonCode getReasonCode() {
    return reasonCode;
  }

  public Supplier getSupplier() {
    return supplier;
  }

  public boolean isTemporaryID() {
    return temporaryID;
  }

  public int getWearerInventoryCreditID() {
    return wearerInventoryCreditID;
  }

  public void setLastOnStockDate(Date lastOnStockDate) {
    this.lastOnStockDate = lastOnStockDate;
  }

  public WorkOrder getIssuedByWorkOrder() {
    return issuedByWorkOrder;
  }

  public String getRemark() {
    return remark;
  }
}
