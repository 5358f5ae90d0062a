/*
 * Persistent record of one invoice line: billed quantity, price, amount, discount and adjustment
 * values, its tax and turnover groups, cost centre, processing business unit, and several child
 * collections for cost-centre lines, cost-centre report lines, client lines, activities and
 * special charges. It only holds values; no method computes the amount from price and quantity or
 * sums the children. The two cost-centre collections have a second setter taking any List, which
 * copies it into a new ArrayList and hands that to the ArrayList setter. Three collections start
 * as empty lists, while the adjustment list, amount map, activity list and special-charge list
 * start null, so callers must check those before iterating.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.plant.BusinessUnit;

/**
 * InvoiceLine.
 */
public class InvoiceLine extends PersistentObject {

  private static final long serialVersionUID = 1L;

  /**
   * The adjustment amount and billed quantity are kept apart from amount and billedQty; nothing
   * here adds them together.
   */
  private double adjustmentAmount;
  private double adjustmentBilledQty;
  private obvatia.bl.garment.ReasonCode adjustmentReason;
  /**
   * Raw List that starts null, unlike the cost-centre lists below.
   */
  private List allAdjustments;
  /**
   * Starts as an empty list, so the getter returns a non-null list until a setter is given null.
   */
  private ArrayList<CostCenterInvoiceLine> allCostCenterInvoiceLines = new ArrayList<>();
  private ArrayList<CostCenterReport> allCostCenterReportLines = new ArrayList<>();
  private double amount;
  /**
   * Map from a String key to a Double amount; it starts null, and the setter stores the caller's
   * map itself.
   */
  private Map<String,Double> amountPerCustomerTurnoverGroupAndBU;
  private double billedQty;
  private String budgetCode;
  private String code;
  private CostCenter costCenter;
  private Date deliveryDate;
  private String description;
  private double discountPercentage;
  private String inventoryCategoryCode;
  private long inventoryCategoryID;
  private InvoiceHeader invoiceHeader;
  private long invoiceLineSubType;
  private InvoiceLineType invoiceLineType;
  private int lineNumber;
  private int lossWeeksToGo;
  private double price;
  private BusinessUnit processingBusinessUnit;
  private String remark;
  private int service;
  private TaxGroup taxGroup;
  /**
   * taxType is a double kept separate from taxGroup; the two are set independently.
   */
  private double taxType;
  private TurnoverGroup turnoverGroup;
  private boolean extend;
  private boolean generated;
  /**
   * Raw ArrayList that starts empty; its element type is not fixed by the declaration.
   */
  private ArrayList allInvoiceLineClients = new ArrayList();
  private double contractCoefficient;

  public InvoiceLine() {
    super();
  }

  public InvoiceLine(long id) {
    super(id);
  }

  /**
   * Empty, so new lines keep Java defaults: zero numbers, false flags and null references, with
   * only the three preset lists non-null.
   */
  public void fillDefaultValues() {
  }

  public double getAdjustmentAmount() {
    return adjustmentAmount;
  }

  public void setAdjustmentAmount(double adjustmentAmount) {
    this.adjustmentAmount = adjustmentAmount;
  }

  public double getAdjustmentBilledQty() {
    return adjustmentBilledQty;
  }

  public void setAdjustmentBilledQty(double adjustmentBilledQty) {
    this.adjustmentBilledQty = adjustmentBilledQty;
  }

  public obvatia.bl.garment.ReasonCode getAdjustmentReason() {
    return adjustmentReason;
  }

  public void setAdjustmentReason(obvatia.bl.garment.ReasonCode adjustmentReason) {
    this.adjustmentReason = adjustmentReason;
  }

  public List getAllAdjustments() {
    return allAdjustments;
  }

  public void setAllAdjustments(List allAdjustments) {
    this.allAdjustments = allAdjustments;
  }

  /**
   * Returns the live list, so adding to the result changes this line's contents.
   */
  public ArrayList<CostCenterInvoiceLine> getAllCostCenterInvoiceLines() {
    return allCostCenterInvoiceLines;
  }

  /**
   * Stores the list given, not a copy, so later changes the caller makes to it show on this line.
   * A bare null argument binds here, since ArrayList is more specific than List, and stores null.
   */
  public void setAllCostCenterInvoiceLines(ArrayList<CostCenterInvoiceLine> allCostCenterInvoiceLines) {
    this.allCostCenterInvoiceLines = allCostCenterInvoiceLines;
  }

  public ArrayList<CostCenterReport> getAllCostCenterReportLines() {
    return allCostCenterReportLines;
  }

  public void setAllCostCenterReportLines(ArrayList<CostCenterReport> allCostCenterReportLines) {
    this.allCostCenterReportLines = allCostCenterReportLines;
  }

  public double getAmount() {
    return amount;
  }

  public void setAmount(double amount) {
    this.amount = amount;
  }

  public Map<String,Double> getAmountPerCustomerTurnoverGroupAndBU() {
    return amountPerCustomerTurnoverGroupAndBU;
  }

  public void setAmountPerCustomerTurnoverGroupAndBU(Map<String,Double> amountPerCustomerTurnoverGroupAndBU) {
    this.amountPerCustomerTurnoverGroupAndBU = amountPerCustomerTurnoverGroupAndBU;
  }

  public double getBilledQty() {
    return billedQty;
  }

  public void setBilledQty(double billedQty) {
    this.billedQty = billedQty;
  }

  public String getBudgetCode() {
    return budgetCode;
  }

  public void setBudgetCode(String budgetCode) {
    this.budgetCode = budgetCode;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public CostCenter getCostCenter() {
    return costCenter;
  }

  public void setCostCenter(CostCenter costCenter) {
    this.costCenter = costCenter;
  }

  public Date getDeliveryDate() {
    return deliveryDate;
  }

  public void setDeliveryDate(Date deliveryDate) {
    this.deliveryDate = deliveryDate;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public double getDiscountPercentage() {
    return discountPercentage;
  }

  /**
   * The discount percentage is stored as given; nothing here applies it to price or amount.
   */
  public void setDiscountPercentage(double discountPercentage) {
    this.discountPercentage = discountPercentage;
  }

  public String getInventoryCategoryCode() {
    return inventoryCategoryCode;
  }

  public void setInventoryCategoryCode(String inventoryCategoryCode) {
    this.inventoryCategoryCode = inventoryCategoryCode;
  }

  public long getInventoryCategoryID() {
    return inventoryCategoryID;
  }

  public void setInventoryCategoryID(long inventoryCategoryID) {
    this.inventoryCategoryID = inventoryCategoryID;
  }

  public InvoiceHeader getInvoiceHeader() {
    return invoiceHeader;
  }

  public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
    this.invoiceHeader = invoiceHeader;
  }

  public long getInvoiceLineSubType() {
    return invoiceLineSubType;
  }

  public void setInvoiceLineSubType(long invoiceLineSubType) {
    this.invoiceLineSubType = invoiceLineSubType;
  }

  public InvoiceLineType getInvoiceLineType() {
    return invoiceLineType;
  }

  public void setInvoiceLineType(InvoiceLineType invoiceLineType) {
    this.invoiceLineType = invoiceLineType;
  }

  public int getLineNumber() {
    return lineNumber;
  }

  public void setLineNumber(int lineNumber) {
    this.lineNumber = lineNumber;
  }

  public int getLossWeeksToGo() {
    return lossWeeksToGo;
  }

  public void setLossWeeksToGo(int lossWeeksToGo) {
    // A plain int with no range check; negative values are stored as given.
    this.lossWeeksToGo = lossWeeksToGo;
  }

  public double getPrice() {
    return price;
  }

  public void setPrice(double price) {
    this.price = price;
  }

  public BusinessUnit getProcessingBusinessUnit() {
    return processingBusinessUnit;
  }

  public void setProcessingBusinessUnit(BusinessUnit processingBusinessUnit) {
    this.processingBusinessUnit = processingBusinessUnit;
  }

  public String getRemark() {
    return remark;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public int getService() {
    return service;
  }

  public void setService(int service) {
    this.service = service;
  }

  public TaxGroup getTaxGroup() {
    return taxGroup;
  }

  public void setTaxGroup(TaxGroup taxGroup) {
    this.taxGroup = taxGroup;
  }

  public double getTaxType() {
    return taxType;
  }

  public void setTaxType(double taxType) {
    this.taxType = taxType;
  }

  public TurnoverGroup getTurnoverGroup() {
    return turnoverGroup;
  }

  public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
    this.turnoverGroup = turnoverGroup;
  }

  public boolean isExtend() {
    return extend;
  }

  public void setExtend(boolean extend) {
    this.extend = extend;
  }

  public boolean isGenerated() {
    return generated;
  }

  public void setGenerated(boolean generated) {
    this.generated = generated;
  }

  public ArrayList getAllInvoiceLineClients() {
    return allInvoiceLineClients;
  }

  public void setAllInvoiceLineClients(ArrayList allInvoiceLineClients) {
    this.allInvoiceLineClients = allInvoiceLineClients;
  }

  public double getContractCoefficient() {
    return contractCoefficient;
  }

  public void setContractCoefficient(double contractCoefficient) {
    this.contractCoefficient = contractCoefficient;
  }


  /**
   * Kept apart from amount; setting either one leaves the other unchanged.
   */
  private double originalAmount;

  public void setOriginalAmount(double originalAmount) {
    this.originalAmount = originalAmount;
  }

  private boolean subjectToMinimum;

  public void setSubjectToMinimum(boolean subjectToMinimum) {
    this.subjectToMinimum = subjectToMinimum;
  }

  /** Activities (per processing business unit) that the line is made of. */
  private java.util.ArrayList<InvoiceLineActivity> allInvoiceLineActivities;

  /**
   * Returns the stored list itself, or null if no setter call has stored one.
   */
  public java.util.ArrayList<InvoiceLineActivity> getAllInvoiceLineActivities() {
    return allInvoiceLineActivities;
  }

  public void setAllInvoiceLineActivities(java.util.ArrayList<InvoiceLineActivity> allInvoiceLineActivities) {
    this.allInvoiceLineActivities = allInvoiceLineActivities;
  }

  /** Special charges that apply to the line. */
  private java.util.ArrayList allSpecialCharges;

  /**
   * Raw list that starts null; its element type is not fixed here.
   */
  public java.util.ArrayList getAllSpecialCharges() {
    return allSpecialCharges;
  }

  public void setAllSpecialCharges(java.util.ArrayList allSpecialCharges) {
    this.allSpecialCharges = allSpecialCharges;
  }

  /** Cost-centre report lines given as any list (a copy is kept). */
  public void setAllCostCenterReportLines(java.util.List<CostCenterReport> lines) {
    // The conditional's type is ArrayList<CostCenterReport>, so this call goes to the ArrayList
    // overload; if the argument were typed as List, it would pick this method again and recurse
    // without end. The copy is shallow: a caller adding to its own list afterwards won't change
    // this line, but the report objects themselves are shared. Null stays null.
    setAllCostCenterReportLines(lines == null ? null : new ArrayList<>(lines));
  }

  /** Cost-centre lines given as any list (a copy is kept). */
  public void setAllCostCenterInvoiceLines(java.util.List<CostCenterInvoiceLine> lines) {
    // Same copy-and-delegate as for report lines: for a List of 3 lines, a new ArrayList of those
    // 3 is stored, and later changes to the caller's list are not seen.
    setAllCostCenterInvoiceLines(lines == null ? null : new ArrayList<>(lines));
  }

  /** Line type of the line this one is charged under (e.g. the rent line type for loss and prep charges). */
  private InvoiceLineType parentInvoiceLineType;

  /**
   * Separate from invoiceLineType; setting one does not change the other.
   */
  public InvoiceLineType getParentInvoiceLineType() {
    return parentInvoiceLineType;
  }

  public void setParentInvoiceLineType(InvoiceLineType parentInvoiceLineType) {
    this.parentInvoiceLineType = parentInvoiceLineType;
  }

  /** Temporary number of a client invoice line before it is stored, to tie its client lines to it. */
  private long temporarDummyID;

  /**
   * Starts at 0, so a line whose number was never set reads 0 here.
   */
  public long getTemporarDummyID() {
    return temporarDummyID;
  }

  public void setTemporarDummyID(long temporarDummyID) {
    // Stored as given; nothing here keeps these numbers unique across lines, so whoever ties
    // client lines to a line must pick distinct values.
    this.temporarDummyID = temporarDummyID;
  }
}
