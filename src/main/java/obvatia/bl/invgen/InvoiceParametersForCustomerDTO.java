/*
 * Carries what one customer invoice needs, from a top-level generator to its customer generator.
 * That covers the customer and invoicing business unit, the source documents, a date range, and
 * flags that choose the options of the invoice. The source documents are delivery notes and their
 * IDs, work orders, route, route control, route stop and stop. Generators fill a new instance
 * through setters, as InvoiceGeneratorForCorrections and InvoiceGeneratorSalesNote do. Only
 * getDeliveryNotesExcludingTrade derives a value; every other method is a plain accessor.
 * deliveryNotes and deliveryNotesIDs start as empty lists, while the other object fields start
 * null, ints 0 and flags false.
 */
package obvatia.bl.invgen;

import java.util.Iterator;
import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.invgen.line.rent.InvoiceLineRentInvoiceEntities;
import obvatia.bl.plant.BusinessUnit;

/**
 * InvoiceParametersForCustomerDTO.
 */
public class InvoiceParametersForCustomerDTO implements Serializable {

  /**
   * Fixed at 1, so Java serialization treats stored instances as this class version while the
   * value stays unchanged.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Set by both the corrections and the sales-note generators before the parameters are passed on.
   */
  private Customer customer;
  private CostCenter defaultCostCenter;
  /**
   * A set, so a date given twice counts once, and its iteration order is not defined.
   */
  private java.util.HashSet<java.sql.Date> deliveryDates;
  /**
   * Starts empty rather than null, so the getter and getDeliveryNotesExcludingTrade work before
   * any setter runs.
   */
  private ArrayList<PackingNote> deliveryNotes = new ArrayList<>();
  /**
   * Kept apart from deliveryNotes; nothing here keeps the two lists in step.
   */
  private ArrayList<Long> deliveryNotesIDs = new ArrayList<>();
  private java.util.ArrayList<java.sql.Date> helperDates;
  /**
   * Correction runs copy it from the global parameters, and sales-note runs take it from the
   * grouping of the notes.
   */
  private BusinessUnit invoiceBU;
  /**
   * 0 until set; sales-note invoices set 5, InvoiceGeneratorSalesNote.INVOICE_TYPE_SALES_NOTE.
   */
  private int invoiceType;
  /**
   * 0 until set.
   */
  private int noOfDeliveries;
  private Route route;
  private RouteControl routeControl;
  private RouteStop routeStop;
  private Stop stop;
  /**
   * Unlike deliveryNotes, starts null; a sales-note invoice sets it to the notes of one customer
   * and one business unit.
   */
  private ArrayList<WorkOrder> workOrders;
  /**
   * All flags from here on default to false, so a fresh instance, such as the one the corrections
   * run makes, turns none of them on.
   */
  private boolean alwaysAttachTaxes;
  private boolean createMinInvAmountLines;
  private boolean createSpecialChargeLines;
  private boolean createTaxInvoiceLines;
  private boolean createTransactions;
  private boolean differentInvoiceFromSalesFromRSC;
  /**
   * Sales-note invoices set it true.
   */
  private boolean direct;
  private boolean endOfYearInvoicing;
  private boolean excludeSPforSplitByReference;
  private boolean generateRevenueInvoices;
  private Address address;
  private boolean checkFreeOfCharge;
  /**
   * Sales-note invoices set startDate and endDate both to the invoice date, a range of one day.
   */
  private Date endDate;
  private String extraName1;
  private String extraName2;
  private boolean fromDeliveryNote;
  private InvoiceLineRentInvoiceEntities invoiceLineRentInvoiceEntities;
  private Date startDate;

  public Customer getCustomer() {
    return customer;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public CostCenter getDefaultCostCenter() {
    return defaultCostCenter;
  }

  public void setDefaultCostCenter(CostCenter defaultCostCenter) {
    this.defaultCostCenter = defaultCostCenter;
  }

  public java.util.HashSet<java.sql.Date> getDeliveryDates() {
    return deliveryDates;
  }

  public void setDeliveryDates(java.util.HashSet<java.sql.Date> deliveryDates) {
    this.deliveryDates = deliveryDates;
  }

  public ArrayList<PackingNote> getDeliveryNotes() {
    return deliveryNotes;
  }

  public void setDeliveryNotes(ArrayList<PackingNote> deliveryNotes) {
    this.deliveryNotes = deliveryNotes;
  }

  /**
   * The ids of the selected delivery notes, comma-separated, without the trade notes (the notes of
   * a sales order, which the sales lines invoice); "-1" when none is left, so the query finds none.
   */
  public String getDeliveryNotesExcludingTrade() {
    // Example: notes with IDs 10 (no sales note), 11 (has a sales note) and 12 (no sales note)
    // give "10,12", and a list holding only note 11 gives "-1".
    StringBuilder ids = new StringBuilder();
    // A list set to null also ends in "-1" instead of failing.
    if (deliveryNotes != null) {
      for (PackingNote pn : deliveryNotes) {
        // A note tied to a sales note is a trade note and is skipped.
        if (pn.getSalesNote() == null) {
          // A comma goes in only once an ID is already there, so the text never starts with a
          // comma.
          ids.append(ids.length() == 0 ? "" : ",").append(pn.getID());
        }
      }
    }
    // An empty builder means no note was kept, which gives the "-1" placeholder.
    return ids.length() == 0 ? "-1" : ids.toString();
  }

  public ArrayList<Long> getDeliveryNotesIDs() {
    return deliveryNotesIDs;
  }

  /**
   * Stores the caller's list itself, so later changes to it show here too.
   */
  public void setDeliveryNotesIDs(ArrayList<Long> deliveryNotesIDs) {
    this.deliveryNotesIDs = deliveryNotesIDs;
  }

  public java.util.ArrayList<java.sql.Date> getHelperDates() {
    return helperDates;
  }

  public void setHelperDates(java.util.ArrayList<java.sql.Date> helperDates) {
    this.helperDates = helperDates;
  }

  public BusinessUnit getInvoiceBU() {
    return invoiceBU;
  }

  public void setInvoiceBU(BusinessUnit invoiceBU) {
    this.invoiceBU = invoiceBU;
  }

  public int getInvoiceType() {
    return invoiceType;
  }

  public void setInvoiceType(int invoiceType) {
    this.invoiceType = invoiceType;
  }

  public int getNoOfDeliveries() {
    return noOfDeliveries;
  }

  public void setNoOfDeliveries(int noOfDeliveries) {
    this.noOfDeliveries = noOfDeliveries;
  }

  public Route getRoute() {
    return route;
  }

  public void setRoute(Route route) {
    this.route = route;
  }

  public RouteControl getRouteControl() {
    return routeControl;
  }

  public void setRouteControl(RouteControl routeControl) {
    this.routeControl = routeControl;
  }

  public RouteStop getRouteStop() {
    return routeStop;
  }

  public void setRouteStop(RouteStop routeStop) {
    this.routeStop = routeStop;
  }

  public Stop getStop() {
    return stop;
  }

  public void setStop(Stop stop) {
    this.stop = stop;
  }

  public ArrayList<WorkOrder> getWorkOrders() {
    return workOrders;
  }

  /**
   * Stores the caller's list itself, the same list the sales-note run keeps in its per-customer
   * map.
   */
  public void setWorkOrders(ArrayList<WorkOrder> workOrders) {
    this.workOrders = workOrders;
  }

  public boolean isAlwaysAttachTaxes() {
    return alwaysAttachTaxes;
  }

  public void setAlwaysAttachTaxes(boolean alwaysAttachTaxes) {
    this.alwaysAttachTaxes = alwaysAttachTaxes;
  }

  public boolean isCreateMinInvAmountLines() {
    return createMinInvAmountLines;
  }

  public void setCreateMinInvAmountLines(boolean createMinInvAmountLines) {
    this.createMinInvAmountLines = createMinInvAmountLines;
  }

  public boolean isCreateSpecialChargeLines() {
    return createSpecialChargeLines;
  }

  public void setCreateSpecialChargeLines(boolean createSpecialChargeLines) {
    this.createSpecialChargeLines = createSpecialChargeLines;
  }

  public boolean isCreateTaxInvoiceLines() {
    return createTaxInvoiceLines;
  }

  public void setCreateTaxInvoiceLines(boolean createTaxInvoiceLines) {
    this.createTaxInvoiceLines = createTaxInvoiceLines;
  }

  public boolean isCreateTransactions() {
    return createTransactions;
  }

  public void setCreateTransactions(boolean createTransactions) {
    this.createTransactions = createTransactions;
  }

  public boolean isDifferentInvoiceFromSalesFromRSC() {
    return differentInvoiceFromSalesFromRSC;
  }

  public void setDifferentInvoiceFromSalesFromRSC(boolean differentInvoiceFromSalesFromRSC) {
    this.differentInvoiceFromSalesFromRSC = differentInvoiceFromSalesFromRSC;
  }

  public boolean isDirect() {
    return direct;
  }

  public void setDirect(boolean direct) {
    this.direct = direct;
  }

  public boolean isEndOfYearInvoicing() {
    return endOfYearInvoicing;
  }

  public void setEndOfYearInvoicing(boolean endOfYearInvoicing) {
    this.endOfYearInvoicing = endOfYearInvoicing;
  }

  public boolean isExcludeSPforSplitByReference() {
    return excludeSPforSplitByReference;
  }

  public void setExcludeSPforSplitByReference(boolean excludeSPforSplitByReference) {
    this.excludeSPforSplitByReference = excludeSPforSplitByReference;
  }

  public boolean isGenerateRevenueInvoices() {
    return generateRevenueInvoices;
  }

  public void setGenerateRevenueInvoices(boolean generateRevenueInvoices) {
    this.generateRevenueInvoices = generateRevenueInvoices;
  }

  public Address getAddress() {
    return address;
  }

  public void setAddress(Address address) {
    this.address = address;
  }

  /**
   * A boolean accessor with a get prefix instead of is, as getFromDeliveryNote also has.
   */
  public boolean getCheckFreeOfCharge() {
    return checkFreeOfCharge;
  }

  public void setCheckFreeOfCharge(boolean checkFreeOfCharge) {
    this.checkFreeOfCharge = checkFreeOfCharge;
  }

  public Date getEndDate() {
    return endDate;
  }

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }

  public String getExtraName1() {
    return extraName1;
  }

  public void setExtraName1(String extraName1) {
    this.extraName1 = extraName1;
  }

  public String getExtraName2() {
    return extraName2;
  }

  public void setExtraName2(String extraName2) {
    this.extraName2 = extraName2;
  }

  public boolean getFromDeliveryNote() {
    return fromDeliveryNote;
  }

  public void setFromDeliveryNote(boolean fromDeliveryNote) {
    this.fromDeliveryNote = fromDeliveryNote;
  }

  public InvoiceLineRentInvoiceEntities getInvoiceLineRentInvoiceEntities() {
    return invoiceLineRentInvoiceEntities;
  }

  public void setInvoiceLineRentInvoiceEntities(InvoiceLineRentInvoiceEntities invoiceLineRentInvoiceEntities) {
    this.invoiceLineRentInvoiceEntities = invoiceLineRentInvoiceEntities;
  }

  public Date getStartDate() {
    return startDate;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }


  /** A sample invoice is shown, not stored (no sources marked). */
  private boolean sampleInvoice;

  public boolean isSampleInvoice() {
    return sampleInvoice;
  }

  /**
   * false by default, so an instance counts as a real invoice unless a generator sets this.
   */
  public void setSampleInvoice(boolean sampleInvoice) {
    this.sampleInvoice = sampleInvoice;
  }

  /** Free flag of the run kind (direct EU: emblems on sales notes). */
  private boolean param1Boolean;

  public boolean isParam1Boolean() {
    return param1Boolean;
  }

  /**
   * Its meaning depends on the run kind that sets it; false by default.
   */
  public void setParam1Boolean(boolean param1Boolean) {
    this.param1Boolean = param1Boolean;
  }
}
