package obvatia.bl.scan;

import obvatia.bl.product.Product;
import obvatia.bl.customer.DistributionPoint;
import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.UserSession;

/**
 * A unique item (garment, mat, OR pack) identified by its ID code: status, stay, product, size and the customer it circulates for. Pool and non-pool items extend it.
 */
public class UniqueItem extends UniqueItemLink implements Serializable, IUniqueItem {

  private static final long serialVersionUID = 1L;

  private ActiveStockLocation activeStockLocation;
  private List allUniqueItemFlags;
  private ArrayList allUniqueItemModifications;
  private String batchNumber;
  private BusinessUnit businessUnit;
  private Customer customer;
  private Department department;
  /**
   * 0 or less means no distribution point; makeScan then leaves the scan's link unset.
   */
  private long distributionPointID;
  private FinishingMethod finishingMethod;
  private Customer lastCustomer;
  private long lastDeliveryNoteNumber;
  private DistributionPoint lastDistributionPoint;
  private Timestamp lastScanDate;
  private int poolItem;
  private Stay prevStay;
  /**
   * Hides the primaryID of UniqueItemLink. This class's getter and setter use this field, so the
   * superclass field stays unset on a UniqueItem.
   */
  private String primaryID;
  private Customer relatedCustomer;
  private int repairsTotal;
  private double residualValue;
  private String secondaryID;
  private SizeDefinition sizeDefinition;
  private Status status;
  private Stay stay;
  private UniqueItemFixedInfo uniqueItemFixedInfo;
  private int washesTotal;
  private boolean customerOwned;
  private boolean deliveryFromStock;
  private Date expirationDate;
  private int idCodeSequenceNumber;
  private Date itemInfoUpdateDate;
  private Timestamp lastInScanDate;
  private Timestamp lastOutScanDate;
  /**
   * Nullable; getLeaseWeeks reads null as 0.
   */
  private Integer leaseWeeks;
  private Date plannedDeliveryDate;
  private Status prevStatus;
  private double replacementPrice;
  private double residualValueAmount;
  private int rewashTotal;
  private int startRentFrom;
  private Timestamp statusChangeDate;
  private Timestamp stayChangeDate;
  private Product substituteProduct;
  private SizeDefinition substituteSizeDefinition;

  public UniqueItem() {
  }

  /**
   * Only the ID is set; every other field keeps its default.
   */
  public UniqueItem(long id) {
    setID(id);
  }

  public ActiveStockLocation getActiveStockLocation() {
    return activeStockLocation;
  }

  /**
   * Raw list, so the element type is not checked here.
   */
  public List getAllUniqueItemFlags() {
    return allUniqueItemFlags;
  }

  /**
   * Declared as ArrayList, unlike the flags' List, so the setter only accepts an ArrayList.
   */
  public ArrayList getAllUniqueItemModifications() {
    return allUniqueItemModifications;
  }

  public String getBatchNumber() {
    return batchNumber;
  }

  public BusinessUnit getBusinessUnit() {
    return businessUnit;
  }

  public Customer getCustomer() {
    return customer;
  }

  public Department getDepartment() {
    return department;
  }

  public long getDistributionPointID() {
    return distributionPointID;
  }

  public FinishingMethod getFinishingMethod() {
    return finishingMethod;
  }

  public Customer getLastCustomer() {
    return lastCustomer;
  }

  public long getLastDeliveryNoteNumber() {
    return lastDeliveryNoteNumber;
  }

  public DistributionPoint getLastDistributionPoint() {
    return lastDistributionPoint;
  }

  public Timestamp getLastScanDate() {
    return lastScanDate;
  }

  public int getPoolItem() {
    return poolItem;
  }

  public Stay getPrevStay() {
    return prevStay;
  }

  public String getPrimaryID() {
    return primaryID;
  }

  public Customer getRelatedCustomer() {
    return relatedCustomer;
  }

  public int getRepairsTotal() {
    return repairsTotal;
  }

  public double getResidualValue() {
    return residualValue;
  }

  public String getSecondaryID() {
    return secondaryID;
  }

  public SizeDefinition getSizeDefinition() {
    return sizeDefinition;
  }

  public Status getStatus() {
    return status;
  }

  public Stay getStay() {
    return stay;
  }

  public UniqueItemFixedInfo getUniqueItemFixedInfo() {
    return uniqueItemFixedInfo;
  }

  public int getWashesTotal() {
    return washesTotal;
  }

  public boolean isCustomerOwned() {
    return customerOwned;
  }

  public boolean isDeliveryFromStock() {
    return deliveryFromStock;
  }

  /** A copy of this item and everything it refers to (by serialization), e.g. to keep its state before a change. */
  public UniqueItem makeDeepCopy() {
    try {
      java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
      // Every object reachable from this item must be Serializable. Otherwise writeObject throws
      // an IOException, and the copy ends in IllegalStateException.
      try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
        out.writeObject(this);
      }
      // Reading starts only after the output stream is closed, and closing flushes its buffered
      // data into the byte array.
      try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()))) {
        // References shared inside the item stay shared inside the copy.
        return (UniqueItem) in.readObject();
      }
    } catch (java.io.IOException | ClassNotFoundException e) {
      // Checked failures become unchecked, with the item's ID kept in the message.
      throw new IllegalStateException("Unique item " + getID() + " cannot be copied", e);
    }
  }

  public void setBatchNumber(String batchNumber) {
    this.batchNumber = batchNumber;
  }

  public void setCustomerOwned(boolean customerOwned) {
    this.customerOwned = customerOwned;
  }

  public void setDeliveryFromStock(boolean deliveryFromStock) {
    this.deliveryFromStock = deliveryFromStock;
  }

  public void setExpirationDate(Date expirationDate) {
    this.expirationDate = expirationDate;
  }

  public void setFinishingMethod(FinishingMethod finishingMethod) {
    this.finishingMethod = finishingMethod;
  }

  public void setIdCodeSequenceNumber(int idCodeSequenceNumber) {
    this.idCodeSequenceNumber = idCodeSequenceNumber;
  }

  public void setItemInfoUpdateDate(Date itemInfoUpdateDate) {
    this.itemInfoUpdateDate = itemInfoUpdateDate;
  }

  public void setLastInScanDate(Timestamp lastInScanDate) {
    this.lastInScanDate = lastInScanDate;
  }

  public void setLastOutScanDate(Timestamp lastOutScanDate) {
    this.lastOutScanDate = lastOutScanDate;
  }

  public void setLastScanDate(Timestamp lastScanDate) {
    this.lastScanDate = lastScanDate;
  }

  public void setLeaseWeeks(Integer leaseWeeks) {
    this.leaseWeeks = leaseWeeks;
  }

  public void setPlannedDeliveryDate(Date plannedDeliveryDate) {
    this.plannedDeliveryDate = plannedDeliveryDate;
  }

  public void setPoolItem(int poolItem) {
    this.poolItem = poolItem;
  }

  public void setPrevStatus(Status prevStatus) {
    this.prevStatus = prevStatus;
  }

  public void setPrevStay(Stay prevStay) {
    this.prevStay = prevStay;
  }

  public void setRelatedCustomer(Customer relatedCustomer) {
    this.relatedCustomer = relatedCustomer;
  }

  public void setRepairsTotal(int repairsTotal) {
    this.repairsTotal = repairsTotal;
  }

  public void setReplacementPrice(double replacementPrice) {
    this.replacementPrice = replacementPrice;
  }

  public void setResidualValue(double residualValue) {
    this.residualValue = residualValue;
  }

  public void setResidualValueAmount(double residualValueAmount) {
    this.residualValueAmount = residualValueAmount;
  }

  public void setRewashTotal(int rewashTotal) {
    this.rewashTotal = rewashTotal;
  }

  public void setSecondaryID(String secondaryID) {
    this.secondaryID = secondaryID;
  }

  public void setSizeDefinition(SizeDefinition sizeDefinition) {
    this.sizeDefinition = sizeDefinition;
  }

  public void setStartRentFrom(int startRentFrom) {
    this.startRentFrom = startRentFrom;
  }

  /**
   * Only the status changes; prevStatus and statusChangeDate are left as they are.
   */
  public void setStatus(Status status) {
    this.status = status;
  }

  public void setStatusChangeDate(Timestamp statusChangeDate) {
    this.statusChangeDate = statusChangeDate;
  }

  public void setStayChangeDate(Timestamp stayChangeDate) {
    this.stayChangeDate = stayChangeDate;
  }

  public void setSubstituteProduct(Product substituteProduct) {
    this.substituteProduct = substituteProduct;
  }

  public void setSubstituteSizeDefinition(SizeDefinition substituteSizeDefinition) {
    this.substituteSizeDefinition = substituteSizeDefinition;
  }

  public void setUniqueItemFixedInfo(UniqueItemFixedInfo uniqueItemFixedInfo) {
    this.uniqueItemFixedInfo = uniqueItemFixedInfo;
  }

  public void setWashesTotal(int washesTotal) {
    this.washesTotal = washesTotal;
  }

  public void setBusinessUnit(BusinessUnit businessUnit) {
    this.businessUnit = businessUnit;
  }

  /**
   * Only the stay changes; prevStay and stayChangeDate are not updated here.
   */
  public void setStay(Stay stay) {
    this.stay = stay;
  }

  /**
   * A scan of this item now, of the transaction type, at the workstation and business unit of the
   * session: it records the item's ID codes, status and stay (with the previous stay), its customer and
   * distribution point, and the week, year and day of the scan.
   */
  public Scan makeScan(UserSession userSession, long scanTransactionTypeID) {
    Scan scan = new Scan();
    // One timestamp feeds the scan time and its week, year and day, so they cannot straddle
    // midnight or a week boundary.
    Timestamp now = new Timestamp(System.currentTimeMillis());
    // The scan refers to this item object itself, not a copy.
    scan.setUniqueItemLink(this);
    // Only the ID is set on the transaction type.
    scan.setTransactionType(new TransactionType(scanTransactionTypeID));
    scan.setScanTimestamp(now);
    scan.setPrimaryID(getPrimaryID());
    scan.setSecondaryID(getSecondaryID());
    // Status and stays are taken as the item holds them at this call.
    scan.setStatus(getStatus());
    scan.setStay(getStay());
    scan.setPrevStay(getPrevStay());
    scan.setCustomerOwned(isCustomerOwned());
    scan.setBatchnumber(getBatchNumber());
    // Without a customer, the scan has no customer link.
    if (getCustomer() != null)
      scan.setCustomerLink(new obvatia.bl.customer.CustomerLink(getCustomer().getID()));
    if (getDistributionPointID() > 0)
      scan.setDistributionPointLink(new obvatia.bl.customer.DistributionPointLink(getDistributionPointID()));
    if (getLastWearerEmploymentLink() != null)
      scan.setWearerEmploymentLink(getLastWearerEmploymentLink());
    if (userSession != null) {
      // The session's business unit wins. The item's own business unit is the fallback, also when
      // there is no session.
      scan.setBusinessUnit(userSession.getBusinessUnit() != null ? userSession.getBusinessUnit() : getBusinessUnit());
      // Without a workstation, the scan station stays unset.
      if (userSession.getWorkstation() != null)
        scan.setScanStation(userSession.getWorkstation().getCode());
    } else {
      scan.setBusinessUnit(getBusinessUnit());
    }
    scan.setWeek(obvatia.util.ABSDateUtils.getWeekNumber(now));
    // Year of the week rather than of the calendar, so it pairs with the week number.
    scan.setYear(obvatia.util.ABSDateUtils.getYearNumberOfWeek(now));
    scan.setDayNo(obvatia.util.ABSDateUtils.getABSDayOfWeek(now));
    return scan;
  }

  /**
   * The history row of receiving this item in stock: product and size of the item, the purchase order
   * number and the reference (the supplier's delivery note, or the reference of an immediate issue), at
   * the session's workstation. stockRoom, customer and ageInWeeks describe the receipt; the history row
   * keeps the purchase order, which names them.
   */
  public ReceiveInStockHistory makeReceiveInStockHistory(UserSession userSession, StockRoom stockRoom, Customer customer, int ageInWeeks,
      long purchaseOrderNumber, String reference) {
    ReceiveInStockHistory history = new ReceiveInStockHistory();
    history.setProduct(getProduct());
    history.setSizeDefinition(getSizeDefinition());
    history.setPurchaseOrderNumber((int) purchaseOrderNumber);
    history.setSupplierDelNoteNumber(reference);
    // The workstation code is set only when there is a session with a workstation.
    if (userSession != null && userSession.getWorkstation() != null)
      history.setWorkstationCode(userSession.getWorkstation().getCode());
    return history;
  }

  public void setActiveStockLocation(ActiveStockLocation activeStockLocation) {
    this.activeStockLocation = activeStockLocation;
  }

  public void setAllUniqueItemFlags(List allUniqueItemFlags) {
    this.allUniqueItemFlags = allUniqueItemFlags;
  }

  public void setAllUniqueItemModifications(ArrayList allUniqueItemModifications) {
    this.allUniqueItemModifications = allUniqueItemModifications;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public void setDepartment(Department department) {
    this.department = department;
  }

  public void setDistributionPointID(long distributionPointID) {
    this.distributionPointID = distributionPointID;
  }

  public void setLastCustomer(Customer lastCustomer) {
    this.lastCustomer = lastCustomer;
  }

  public void setLastDeliveryNoteNumber(long lastDeliveryNoteNumber) {
    this.lastDeliveryNoteNumber = lastDeliveryNoteNumber;
  }

  public void setLastDistributionPoint(DistributionPoint lastDistributionPoint) {
    this.lastDistributionPoint = lastDistributionPoint;
  }

  public void setPrimaryID(String primaryID) {
    this.primaryID = primaryID;
  }

  public Date getExpirationDate() {
    return expirationDate;
  }

  public int getIdCodeSequenceNumber() {
    return idCodeSequenceNumber;
  }

  public Date getItemInfoUpdateDate() {
    return itemInfoUpdateDate;
  }

  public Timestamp getLastInScanDate() {
    return lastInScanDate;
  }

  public Timestamp getLastOutScanDate() {
    return lastOutScanDate;
  }

  /**
   * Null reads as 0, so an unset lease cannot be told apart from zero weeks here.
   */
  public int getLeaseWeeks() {
    return leaseWeeks == null ? 0 : leaseWeeks;
  }

  public Date getPlannedDeliveryDate() {
    return plannedDeliveryDate;
  }

  public Status getPrevStatus() {
    return prevStatus;
  }

  public double getReplacementPrice() {
    return replacementPrice;
  }

  public double getResidualValueAmount() {
    return residualValueAmount;
  }

  public int getRewashTotal() {
    return rewashTotal;
  }

  public int getStartRentFrom() {
    return startRentFrom;
  }

  public Timestamp getStatusChangeDate() {
    return statusChangeDate;
  }

  public Timestamp getStayChangeDate() {
    return stayChangeDate;
  }

  public Product getSubstituteProduct() {
    return substituteProduct;
  }

  public SizeDefinition getSubstituteSizeDefinition() {
    return substituteSizeDefinition;
  }
}
