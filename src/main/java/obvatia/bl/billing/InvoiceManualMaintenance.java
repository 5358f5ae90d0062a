package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Upkeep of an invoice whose lines are entered or changed by hand (special orders): it completes
 * the header and the lines the way invoice generation would, and brings the dependent lines (special
 * charges, minimum invoice amount, taxes) and the cost-centre records up to date after a change.
 * The plant's invoice line types and settings are read once per maintained invoice
 * ({@link #refreshDBInfoForManualIH}).
 */
@Service
@Scope("prototype")
public class InvoiceManualMaintenance implements MethodObject {

  /** Invoice line types that the dependent lines use. */
  public static final int LINE_TYPE_SPECIAL_CHARGE = 16;
  public static final int LINE_TYPE_TAX = 18;
  public static final int LINE_TYPE_MINIMUM_INVOICE_AMOUNT = 17;

  private IPDInvoiceLine pdInvoiceLine;
  private IPDInvoiceLineType pdInvoiceLineType;
  private IPDTaxGroup pdTaxGroup;
  private IPDStates pdStates;
  private IPDCustomerSpecialCharge pdCustomerSpecialCharge;

  /**
   * Null until refreshDBInfoForManualIH runs, and still null when the plant has no line of that
   * type; the isXDefinedForPlant checks and early returns rely on that.
   */
  private InvoiceLineType specialChargeLineType;
  private InvoiceLineType taxLineType;
  private InvoiceLineType minimumAmountLineType;
  private boolean settlementActive;
  private boolean taxDefinitionUS;
  /**
   * Kept for the no-argument refresh; 0 before the first call. Prototype scope gives each
   * injection its own state.
   */
  private long customerID;
  /**
   * Set only by loadStatesTaxGroup; refreshDBInfoForManualIH leaves it as it was.
   */
  private TaxGroup statesTaxGroup;

  public void refreshDBInfoForManualIH() throws ServerArchipelException {
    refreshDBInfoForManualIH(customerID);
  }

  /** Reads the line types and settings for the maintained invoice of the customer. */
  public void refreshDBInfoForManualIH(long customerID) throws ServerArchipelException {
    this.customerID = customerID;
    Session session = AppServer.getCurrentSession();
    specialChargeLineType = pdInvoiceLineType.getInvoiceLineTypeForType(LINE_TYPE_SPECIAL_CHARGE);
    taxLineType = pdInvoiceLineType.getInvoiceLineTypeForType(LINE_TYPE_TAX);
    minimumAmountLineType = pdInvoiceLineType.getInvoiceLineTypeForType(LINE_TYPE_MINIMUM_INVOICE_AMOUNT);
    // Read from the plant of the session's current business unit, so a current session with a
    // business unit is required.
    settlementActive = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "SETTLEMENTACTIVE");
    taxDefinitionUS = "US".equals(AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "TAXDEFINITION"));
  }

  public boolean isSettlementActive() {
    return settlementActive;
  }

  public boolean isTaxDefinitionUS() {
    return taxDefinitionUS;
  }

  public boolean isSpecialChargeInvoiceLineTypeDefinedForPlant() {
    return specialChargeLineType != null;
  }

  public boolean isTaxInvoiceLineTypeDefinedForPlant() {
    return taxLineType != null;
  }

  public boolean isMinInvAmountInvoiceLineTypeDefinedForPlant() {
    return minimumAmountLineType != null;
  }

  /** The state's tax group, used for the lines of US customers. */
  public void loadStatesTaxGroup(States states) throws ServerArchipelException {
    pdStates.loadInfo(states);
    statesTaxGroup = states.getTaxGroup();
  }

  // ---- header and lines ----------------------------------------------------------------------

  /**
   * Header values that generated invoices get: invoice type 1 (manual), the session's business unit
   * as invoice business unit (numbered in its sequence), period of the invoice date.
   */
  public void fillManualInvoiceHeaderInfo(InvoiceHeader invoiceHeader) {
    // Each header field is filled only while unset (0 or null), so values already entered are
    // kept.
    if (invoiceHeader.getInvoiceType() == 0) {
      invoiceHeader.setInvoiceType(1);
    }
    if (invoiceHeader.getInvoiceBusinessUnit() == null) {
      invoiceHeader.setInvoiceBusinessUnit(AppServer.getCurrentSession().getCurrentBusinessUnit());
    }
    // With no invoice date, start and end dates stay null and year, week and month are left as
    // they were.
    if (invoiceHeader.getStartDate() == null) {
      invoiceHeader.setStartDate(invoiceHeader.getInvoiceDate());
    }
    if (invoiceHeader.getEndDate() == null) {
      invoiceHeader.setEndDate(invoiceHeader.getInvoiceDate());
    }
    if (invoiceHeader.getInvoiceDate() != null) {
      Calendar c = Calendar.getInstance();
      c.setTime(invoiceHeader.getInvoiceDate());
      // Year, week and month always come from the invoice date, even when different start and end
      // dates were entered.
      invoiceHeader.setStartYear(weekYear(c));
      invoiceHeader.setEndYear(weekYear(c));
      invoiceHeader.setStartWeek(c.get(Calendar.WEEK_OF_YEAR));
      invoiceHeader.setEndWeek(c.get(Calendar.WEEK_OF_YEAR));
      invoiceHeader.setStartMonth(c.get(Calendar.MONTH) + 1);
      invoiceHeader.setEndMonth(c.get(Calendar.MONTH) + 1);
    }
  }

  /** The year that the calendar's WEEK_OF_YEAR belongs to. */
  private static int weekYear(Calendar c) {
    // A late-December date can be in week 1 of the next year; pairing that week with the calendar
    // year would point a year back. Calendars without week dates use the calendar year.
    return c.isWeekDateSupported() ? c.getWeekYear() : c.get(Calendar.YEAR);
  }

  /** A manual product line: code and description from its customer product line when missing. */
  public void fillManualPSFMInvoiceLineInfo(InvoiceLineProduct line) {
    // Only a billing method of 0 is replaced, and only when getPLPC (not
    // getProductListPerCustomer) is set.
    if (line.getPLPC() != null && line.getBillingMethod() == 0) {
      line.setBillingMethod(line.getPLPC().getBillingMethod());
    }
    // A hand-entered amount is kept. Example: 3 × 12.50 with 10% discount gives 37.50 × 90 / 100 =
    // 33.75.
    if (line.getBilledQty() != 0 && line.getAmount() == 0) {
      line.setAmount(ABSNumberUtils.round(line.getBilledQty() * line.getPrice() * (100 - line.getDiscountPercentage()) / 100, 2));
    }
  }

  /** A manual special charge line: the charge, its price and amount as the price list gives them. */
  public void fillManualSpecialChargeInvoiceLineInfo(InvoiceLineVarious line, SpecialCharge specialCharge,
      InvoiceHeader invoiceHeader, Object unused1, Object unused2, Object unused3, GenericSpecialChargePrice price,
      boolean forcePrice) throws ServerArchipelException {
    line.setSpecialCharge(specialCharge);
    line.setInvoiceHeader(invoiceHeader);
    if (specialChargeLineType != null) {
      line.setInvoiceLineType(specialChargeLineType);
    }
    // Needs a header with a customer; a missing customer ends in NullPointerException.
    pdInvoiceLine.updateAmountForSpecialChargeInvoiceLine(line, specialCharge, 0, price, invoiceHeader.getCustomer().getID(), forcePrice);
  }

  /** The tax group of the line: the special charge's or the state's (US) tax group. */
  public void fillRelatedTaxGroup(InvoiceLine line, long specialChargeID) throws ServerArchipelException {
    // The charge's tax group wins only for a positive charge id on a various line whose charge has
    // one; otherwise the state group, and with neither the line keeps its group.
    if (specialChargeID > 0 && line instanceof InvoiceLineVarious && ((InvoiceLineVarious) line).getSpecialCharge() != null
        && ((InvoiceLineVarious) line).getSpecialCharge().getTaxGroup() != null) {
      line.setTaxGroup(((InvoiceLineVarious) line).getSpecialCharge().getTaxGroup());
    } else if (statesTaxGroup != null) {
      line.setTaxGroup(statesTaxGroup);
    }
  }

  /** The line on the customer's default cost centre for the invoice week. */
  public void createCostCenterRecords(InvoiceLine line) throws ServerArchipelException {
    CostCenter cc = line.getCostCenter();
    // Without a cost centre nothing is built and the line's existing records are left as they are.
    if (cc == null) {
      return;
    }
    ArrayList<CostCenterInvoiceLine> records = new ArrayList<>();
    // One record carries the whole billed quantity and amount and replaces the line's previous
    // record list; without an invoice date its year and week stay 0.
    CostCenterInvoiceLine ccl = new CostCenterInvoiceLine();
    ccl.setCostCenter(cc);
    ccl.setBilledQty(line.getBilledQty());
    ccl.setAmount(line.getAmount());
    if (line.getInvoiceHeader() != null && line.getInvoiceHeader().getInvoiceDate() != null) {
      Calendar c = Calendar.getInstance();
      c.setTime(line.getInvoiceHeader().getInvoiceDate());
      ccl.setYear(weekYear(c));
      ccl.setWeek(c.get(Calendar.WEEK_OF_YEAR));
    }
    records.add(ccl);
    line.setAllCostCenterInvoiceLines(records);
    // Stored only for a line that already has an id and a header; otherwise the record lives only
    // on the line object.
    if (line.getID() > 0 && line.getInvoiceHeader() != null) {
      pdInvoiceLine.createCostCenterInvoiceLines(line.getInvoiceHeader().getID(), records);
    }
  }

  // ---- special charges ------------------------------------------------------------------------

  /** The customer's special charges that apply to the line's invoice line type. */
  public ArrayList getSpecialChargeCollection(InvoiceLine line) throws ServerArchipelException {
    ArrayList result = new ArrayList();
    if (line.getInvoiceHeader() == null || line.getInvoiceHeader().getCustomer() == null) {
      return result;
    }
    // The loaded list may hold CustomerSpecialCharge wrappers or bare SpecialCharge objects;
    // anything else fails the cast.
    List all = pdCustomerSpecialCharge.loadAll(line.getInvoiceHeader().getCustomer().getID());
    if (all == null) {
      return result;
    }
    int type = line.getInvoiceLineType() == null ? 0 : line.getInvoiceLineType().getType();
    for (Object o : all) {
      SpecialCharge sc = o instanceof CustomerSpecialCharge ? ((CustomerSpecialCharge) o).getSpecialCharge() : (SpecialCharge) o;
      // A charge with line type 0 applies to every line; a line without a type matches only such
      // charges.
      if (sc != null && (sc.getInvoiceLineType() == 0 || sc.getInvoiceLineType() == type)) {
        result.add(sc);
      }
    }
    return result;
  }

  /** Recomputes the special charge lines that the line's special charges produce. */
  public void updateSpecialChargesForInvoiceLine(InvoiceLine line, boolean store, boolean updateTaxLines, ArrayList priceLists,
      boolean forcePrice) throws ServerArchipelException {
    if (line.getAllSpecialCharges() == null || line.getInvoiceHeader() == null) {
      return;
    }
    for (Object o : line.getAllSpecialCharges()) {
      SpecialCharge sc = (SpecialCharge) o;
      // Only charge lines already on the invoice, found by charge code, are updated; none is
      // created.
      InvoiceLineVarious chargeLine = pdInvoiceLine.getSpecialChargeInvoiceLine(sc.getCode(), line.getInvoiceHeader().getID());
      if (chargeLine != null && store) {
        pdInvoiceLine.updateAmountForSpecialChargeInvoiceLine(chargeLine, sc);
      }
    }
  }

  /** Special charge lines computed on the amounts of other lines (percentage charges). */
  public void updateSpChargeAppliedToSpecialChargeInvLine(InvoiceHeader invoiceHeader, boolean store, boolean updateTaxLines,
      ArrayList priceLists, boolean forcePrice) throws ServerArchipelException {
    updateSpecialChargeLines(invoiceHeader, store, false);
  }

  /** Special charge lines with a fixed amount per invoice. */
  public void updateFixedAmountSpecialChargeLines(InvoiceHeader invoiceHeader, boolean store, boolean updateTaxLines,
      ArrayList priceLists, boolean forcePrice) throws ServerArchipelException {
    updateSpecialChargeLines(invoiceHeader, store, true);
  }

  /** Special charge lines that depend on the invoice amount (minimum/maximum invoice amount). */
  public void updateSpecialChargeInvoiceLineInvAmtDependent(InvoiceHeader invoiceHeader, boolean store, boolean updateTaxLines,
      ArrayList priceLists) throws ServerArchipelException {
    updateSpecialChargeLines(invoiceHeader, store, false);
  }

  private void updateSpecialChargeLines(InvoiceHeader invoiceHeader, boolean store, boolean fixedAmount)
      throws ServerArchipelException {
    if (!store || specialChargeLineType == null || invoiceHeader.getCustomer() == null) {
      return;
    }
    List all = pdCustomerSpecialCharge.loadAll(invoiceHeader.getCustomer().getID());
    if (all == null) {
      return;
    }
    for (Object o : all) {
      SpecialCharge sc = o instanceof CustomerSpecialCharge ? ((CustomerSpecialCharge) o).getSpecialCharge() : (SpecialCharge) o;
      // Each caller handles one kind: fixed-amount charges, or all the others.
      if (sc == null || sc.isFixedAmount() != fixedAmount) {
        continue;
      }
      InvoiceLineVarious chargeLine = pdInvoiceLine.getSpecialChargeInvoiceLine(sc.getCode(), invoiceHeader.getID());
      if (chargeLine != null) {
        pdInvoiceLine.updateAmountForSpecialChargeInvoiceLine(chargeLine, sc);
      }
    }
  }

  // ---- minimum invoice amount and taxes -----------------------------------------------------------

  public void updateMinimumInvoiceAmountLines(InvoiceHeader invoiceHeader, boolean store, boolean updateTaxLines)
      throws ServerArchipelException {
    updateMinimumInvoiceAmountLines(invoiceHeader, store, updateTaxLines, false, true, null);
  }

  /**
   * The minimum invoice amount line tops the invoice up to the customer's minimum invoice amount;
   * it is recomputed from the sum of the other lines.
   */
  public void updateMinimumInvoiceAmountLines(InvoiceHeader invoiceHeader, boolean store, boolean updateTaxLines,
      boolean creditInvoice, boolean roundAmount, Object unused) throws ServerArchipelException {
    if (!store || minimumAmountLineType == null) {
      return;
    }
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("invoiceHeader", SelectionCriteria.EQUAL, Long.valueOf(invoiceHeader.getID()), SelectionCriteria.AND);
    sc.addCondition("invoiceLineType", SelectionCriteria.EQUAL, Long.valueOf(minimumAmountLineType.getID()), SelectionCriteria.AND);
    for (Object o : pdInvoiceLine.getCollection(sc)) {
      InvoiceLine minLine = (InvoiceLine) o;
      // The line's own amount is taken out so an earlier top-up is not counted. Example: minimum
      // (price) 100, invoice sum 85 including a top-up of 10: others 75, new top-up 25.
      double others = pdInvoiceLine.getSumOfAmountsOrAdjustments(invoiceHeader.getID()) - minLine.getAmount();
      // Never negative: an invoice already above its minimum gets 0.
      double topUp = Math.max(0, minLine.getPrice() - others);
      pdInvoiceLine.updateAmount(minLine.getID(), roundAmount ? ABSNumberUtils.round(topUp, 2) : topUp);
    }
  }

  /** Brings the tax line of the line's tax group up to date (US: state tax on extended lines). */
  public void updateTaxGroupLines(InvoiceLine line) throws ServerArchipelException {
    createOrUpdateTaxGroupLines(line, true, true);
  }

  public void createOrUpdateTaxGroupLines(InvoiceLine line, boolean update, boolean roundAmount) throws ServerArchipelException {
    if (taxLineType == null || line.getTaxGroup() == null || line.getInvoiceHeader() == null) {
      return;
    }
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("invoiceHeader", SelectionCriteria.EQUAL, Long.valueOf(line.getInvoiceHeader().getID()), SelectionCriteria.AND);
    sc.addCondition("taxGroup", SelectionCriteria.EQUAL, Long.valueOf(line.getTaxGroup().getID()), SelectionCriteria.AND);
    // Summed before the line type condition is added below, so the base covers every line of the
    // tax group. Example: 200 at 8.25% gives tax 16.50.
    double taxable = pdInvoiceLine.getSumOfInvoiceLineAmounts(sc);
    double percentage = line.getTaxGroup().getPercentage();
    double tax = taxable * percentage / 100.0;
    sc.addCondition("invoiceLineType", SelectionCriteria.EQUAL, Long.valueOf(taxLineType.getID()), SelectionCriteria.AND);
    for (Object o : pdInvoiceLine.getCollection(sc)) {
      InvoiceLine taxLine = (InvoiceLine) o;
      // Only the tax amount follows roundAmount; the gross total taxable + tax is passed
      // unrounded.
      pdInvoiceLine.updateAmountForTaxInvoiceLine(taxLine.getID(), taxable + tax, roundAmount ? ABSNumberUtils.round(tax, 2) : tax,
          percentage);
    }
  }
}
