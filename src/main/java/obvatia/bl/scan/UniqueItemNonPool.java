package obvatia.bl.scan;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;

/**
 * A garment that belongs to one wearer or customer (not a pool item): personalised, with its repairs, modifications and rent period.
 */
public class UniqueItemNonPool extends UniqueItem implements Serializable {

  private static final long serialVersionUID = 1L;

  private int garmentSequenceNumber;
  private WearerEmployment wearerEmployment;
  private WearerInventory wearerInventory;
  private ArrayList allUniqueItemActiveFlags;
  private List allUniqueItemFlags;
  private ArrayList allUniqueItemModifications;
  private boolean freeExtraGarment;
  private String remarkForRepairPointer;
  private Object replacementWorkOrder;
  private java.util.List<RepairType> allRepairTypes;
  private Object replacementWorkOrderLine;
  private Object codeLabelLayout;
  private Date endDateFreeExtra;
  private ArrayList<RepairPointerInfo> allRepairPointers;

  /** A garment not stored yet: its ID is negative until it is created (as the smart-barcode scans test it). */
  public UniqueItemNonPool() {
    setID(-1);
  }

  public UniqueItemNonPool(long id) {
    setID(id);
  }

  public int getGarmentSequenceNumber() {
    return garmentSequenceNumber;
  }

  public WearerEmployment getWearerEmployment() {
    return wearerEmployment;
  }

  public WearerInventory getWearerInventory() {
    return wearerInventory;
  }

  /**
   * The garment dispenser transaction that sends the issue of this garment to the dispenser: an item line
   * (type 20) in the status given, made and issued today, with the garment's ID codes (a primary ID that is
   * not a number is left out), customer, business unit, product, size (its legacy size code when it has one)
   * and washes, and the dispenser, card and wearer of its wearer employment when these are loaded.
   */
  public GDTransaction makeGDTransactionForIssue(long gdTransactionStatusID) {
    GDTransaction transaction = new GDTransaction();
    Date today = new Date(System.currentTimeMillis());
    transaction.setStatus(new obvatia.bl.delivery.Status(gdTransactionStatusID));
    transaction.setGdTransactionType(20);
    transaction.setCreationDate(today);
    transaction.setLastIssueDate(today);
    if (getPrimaryID() != null && getPrimaryID().matches("\\d{1,18}"))
      transaction.setPrimaryID(Long.valueOf(getPrimaryID()));
    transaction.setSecondaryID(getSecondaryID());
    transaction.setCustomer(getCustomer());
    transaction.setBusinessUnit(getBusinessUnit());
    if (getProduct() != null) {
      transaction.setProductCode(getProduct().getCode());
      transaction.setProductDescription(getProduct().getDescription());
    }
    if (getSizeDefinition() != null)
      transaction.setSizeCode(getSizeDefinition().getLegacySizeCode() != null ? getSizeDefinition().getLegacySizeCode()
          : getSizeDefinition().getCode());
    transaction.setNumberOfWashings(getWashesTotal());
    transaction.setCustomerOwned(isCustomerOwned());
    if (wearerEmployment != null) {
      if (wearerEmployment.getGarmentDispenser() != null)
        transaction.setGarmentDispenserCode(wearerEmployment.getGarmentDispenser().getCode());
      transaction.setCardNumber(wearerEmployment.getCardNumber());
      if (wearerEmployment.getWearer() != null)
        transaction.setWearerNumber((int) wearerEmployment.getWearer().getWearerNumber());
    }
    return transaction;
  }

  public void setAllUniqueItemActiveFlags(ArrayList allUniqueItemActiveFlags) {
    this.allUniqueItemActiveFlags = allUniqueItemActiveFlags;
  }

  public void setAllUniqueItemFlags(List allUniqueItemFlags) {
    this.allUniqueItemFlags = allUniqueItemFlags;
  }

  public void setAllUniqueItemModifications(ArrayList allUniqueItemModifications) {
    this.allUniqueItemModifications = allUniqueItemModifications;
  }

  public void setFreeExtraGarment(boolean freeExtraGarment) {
    this.freeExtraGarment = freeExtraGarment;
  }

  public void setRemarkForRepairPointer(String remarkForRepairPointer) {
    this.remarkForRepairPointer = remarkForRepairPointer;
  }

  public void setReplacementWorkOrder(Object replacementWorkOrder) {
    this.replacementWorkOrder = replacementWorkOrder;
  }

  public void setWearerEmployment(WearerEmployment wearerEmployment) {
    this.wearerEmployment = wearerEmployment;
  }

  public void setWearerInventory(WearerInventory wearerInventory) {
    this.wearerInventory = wearerInventory;
  }

  public void setAllRepairTypes(java.util.List<RepairType> allRepairTypes) {
    this.allRepairTypes = allRepairTypes;
  }

  public void setGarmentSequenceNumber(int garmentSequenceNumber) {
    this.garmentSequenceNumber = garmentSequenceNumber;
  }

  public void setReplacementWorkOrderLine(Object replacementWorkOrderLine) {
    this.replacementWorkOrderLine = replacementWorkOrderLine;
  }

  public void setCodeLabelLayout(Object codeLabelLayout) {
    this.codeLabelLayout = codeLabelLayout;
  }

  public void setEndDateFreeExtra(Date endDateFreeExtra) {
    this.endDateFreeExtra = endDateFreeExtra;
  }

  public ArrayList getAllUniqueItemActiveFlags() {
    return allUniqueItemActiveFlags;
  }

  public List getAllUniqueItemFlags() {
    return allUniqueItemFlags;
  }

  public ArrayList getAllUniqueItemModifications() {
    return allUniqueItemModifications;
  }

  public boolean isFreeExtraGarment() {
    return freeExtraGarment;
  }

  public String getRemarkForRepairPointer() {
    return remarkForRepairPointer;
  }

  public Object getReplacementWorkOrder() {
    return replacementWorkOrder;
  }

  public java.util.List<RepairType> getAllRepairTypes() {
    return allRepairTypes;
  }

  public Object getReplacementWorkOrderLine() {
    return replacementWorkOrderLine;
  }

  public Object getCodeLabelLayout() {
    return codeLabelLayout;
  }

  public Date getEndDateFreeExtra() {
    return endDateFreeExtra;
  }

  /** The repairs pointed out on the garment (loaded for the web portal). */
  public ArrayList<RepairPointerInfo> getAllRepairPointers() {
    return allRepairPointers;
  }

  public void setAllRepairPointers(ArrayList<RepairPointerInfo> allRepairPointers) {
    this.allRepairPointers = allRepairPointers;
  }

  /**
   * The issue history row of issuing this garment: on issueDate (null when the garment is not in
   * circulation yet), to the customer, for the product and size of the garment; freeOfCharge marks an
   * issue that is not charged. No grade is set here: the caller sets the original grade from the stock
   * reservation the garment is taken from.
   */
  public IssueHistory makeIssueHistory(obvatia.bl.session.UserSession userSession, java.sql.Date issueDate, obvatia.bl.customer.Customer customer,
      long qualityGradeID, boolean freeOfCharge) {
    IssueHistory history = new IssueHistory();
    history.setAssignDate(issueDate);
    history.setCustomer(customer);
    history.setProduct(getProduct());
    history.setSizeDefinition(getSizeDefinition());
    history.setQuantity(1);
    history.setIssueStatus(0);
    history.setFreeOfCharge(freeOfCharge);
    if (userSession != null)
      history.setProcessBusinessUnit(userSession.getBusinessUnit());
    return history;
  }
}
