package obvatia.bl.invgen.line.rent;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineRentGenerator;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Rent lines of periodical invoices (and of direct EU invoices with BDE): the product line's rent is
 * billed per week end after its cut-off date, at the rent price in force at that week end. The
 * quantity of a week is the standard delivery's rent quantity (billing method 1) or the inventory in
 * circulation of the product line. Weeks of the same price make one line, with a cost-centre line
 * per week.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentPeriodical extends AbstractInvoiceLineRentGenerator {

  /** Rent price and discount type of the product line prices (1 wash, 2 rent, 3 replacement). */
  static final int PLPC_PRICE_RENT = 2;

  protected InvoiceLineRentPeriodical() {
    // Line type 1 (rent) with subtype 0.
    super(1, 0);
  }

  @Override
  protected String getClassName() {
    return "RENT";
  }

  /**
   * The rent of one product line for the weeks to bill (currHelperDates, set by doGenerateEULines),
   * by its billing method as in the base's direct flow: billing method 6 linen is billed by
   * InvoiceLineRentBM6 (createListsAndLinesForAllPLPCs), garments on billing method 3 with inventory
   * billing type 3 by doProcess_BM3, the other billing methods but 1 by doProcess_otherBM; billing
   * method 1 bills the standard delivery's rent quantity of each week.
   */
  @Override
  protected void doGeneratePeriodicalLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
    // No weeks to bill means no lines.
    if (currHelperDates == null || currHelperDates.isEmpty()) {
      return;
    }
    int typeOfMerchandise = plpc.getProduct().getTypeOfMerchandise();
    // Billing method 6 linen is skipped here because createListsAndLinesForAllPLPCs bills it once
    // through InvoiceLineRentBM6; billing it here too would bill it twice.
    if (typeOfMerchandise == 1 && plpc.getBillingMethod() == 6) {
      return;
    }
    // This check must come before the billing method test below, since billing method 3 would
    // otherwise go to doProcess_otherBM.
    if (typeOfMerchandise == 2 && plpc.getBillingMethod() == 3 && plpc.getInventoryBillingType() == 3) {
      doProcess_BM3(plpc, invoiceHeader, invoiceEntities, custInvGen.getParam());
    } else if (plpc.getBillingMethod() != 1) {
      doProcess_otherBM(plpc, invoiceHeader, invoiceEntities, custInvGen.getParam());
    } else {
      weeklyRent(plpc, invoiceHeader);
    }
  }

  /**
   * Rent of another billing method: with rent based on max the SQ max items collected by the run
   * (SQMAX; a later invoice of the same week bills only what was added), a billing method 3 line of a
   * plant that records on-site inventory its on-site inventory adjustments, else the inventory in
   * circulation of each week.
   */
  @Override
  protected void doProcess_otherBM(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities,
      InvoiceParametersForCustomerDTO param) throws ServerArchipelException {
    if (hasRENTBASEDONMAX) {
      // the collect of the SQ max items tells whether an earlier invoice of the week billed them already
      custInvGen.getInitialCollection(CustomerCollection.SQMAX);
      // When only additions are billed, the quantities already billed per week are passed; null
      // bills all SQ max items.
      Main.getBean(InvoiceLineRentSQMax.class).createRENTInvoiceLinesFromSQMaxItem(invoiceHeader, invoiceEntities.isBillJustAdditionsForBDEMaxSQ()
          ? iLR_InvoiceEntities.getAlreadyBilledQtyPerWeek(invoiceHeader, custInvGen) : null, plpc, iLR_InvoiceEntities);
    } else if (plpc.getBillingMethod() == 3 && settingsAndModules.isRecOnSiteInventory()) {
      doProcess_BM3(plpc, invoiceHeader, invoiceEntities, param);
    } else {
      weeklyRent(plpc, invoiceHeader);
    }
  }

  /** Rent from the product line's on-site inventory adjustments of the weeks, at the rent price of each week. */
  @Override
  protected void doProcess_BM3(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities,
      InvoiceParametersForCustomerDTO param) throws ServerArchipelException {
    Main.getBean(InvoiceLineRentOnSiteInv.class).createRENTInvoiceLinesFromOSIA(invoiceHeader, plpc, deliveredAmtIncludingNoChargePerPrice,
        allActiveRENTPricesPerDate);
  }

  /**
   * Billing method 6 linen is billed on its own (InvoiceLineRentBM6) once the price lists of the
   * weeks are built, while the rent entities are on the run's parameters.
   */
  @Override
  protected void createListsAndLinesForAllPLPCs(ArrayList<ProductListPerCustomer> plpcLines, InvoiceEntities invoiceEntities,
      InvoiceHeader invoiceHeader, InvoiceParametersForCustomerDTO param, ArrayList<?> deliveryNotes) throws ServerArchipelException {
    // The base runs first so the price lists of the weeks exist before the billing method 6 lines
    // are made.
    super.createListsAndLinesForAllPLPCs(plpcLines, invoiceEntities, invoiceHeader, param, deliveryNotes);
    // Billing method 6 linen is billed once per invoice, not once per product line.
    if (plpcLines.stream().anyMatch(p -> p.getBillingMethod() == 6 && p.getProduct().getTypeOfMerchandise() == 1)) {
      Main.getBean(InvoiceLineRentBM6.class).doGenerateDirectLines(invoiceHeader);
    }
  }

  /** The weekly rent: the standard delivery's rent quantity (billing method 1) or the inventory in circulation. */
  private void weeklyRent(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
    // Only billing method 1 reads the standard delivery lines; null selects the inventory in
    // circulation below.
    ArrayList sdls = plpc.getBillingMethod() == 1 ? invoiceEntities.getStandardDeliveryLines(custInvGen, invoiceHeader, plpc) : null;
    TreeMap<Date, Integer> qtyPerWeekEnd = new TreeMap<>();
    for (Date weekEnd : currHelperDates) {
      // Weeks the product line is not billed on make no quantity.
      if (!plpc.isBilledOnDate(weekEnd)) {
        continue;
      }
      int qty = sdls != null ? iLR_UtilityBean.calculateRentQtyFromSDL(custInvGen, weekEnd, sdls) : circulatingInventory(plpc, invoiceHeader, weekEnd);
      // Zero weeks are dropped; negative quantities are kept and billed.
      if (qty != 0) {
        qtyPerWeekEnd.put(weekEnd, qty);
      }
    }
    // The TreeMap keeps the weeks in date order, which createRentLines needs to move each price's
    // period end forward.
    createRentLines(plpc, invoiceHeader, qtyPerWeekEnd, allActiveRENTPricesPerDate);
    // The flag is set only when at least one week had a quantity.
    if (!qtyPerWeekEnd.isEmpty()) {
      iLR_InvoiceEntities.setRentLineAlreadyCreated(true);
    }
  }

  /**
   * The inventory in circulation of the product line at the week end: the rental quantity
   * adjustments of its article on the customer's distribution points up to that day. Kept on the
   * product line (the rent line shows it).
   */
  private int circulatingInventory(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, Date weekEnd) throws ServerArchipelException {
    int qty = pdProductListPerCustomer.getCirculatingInventory(invoiceHeader.getCustomer().getID(), -1L, weekEnd, id(plpc.getProduct()),
        id(plpc.getSizeDefinition()), id(plpc.getFinishingMethod()), false);
    // Overwritten on every week, so the product line keeps the last week computed, and that value
    // is shown on the rent line.
    plpc.setInventoryInCirc(qty);
    return qty;
  }

  private static long id(obvatia.bl.PersistentObject po) {
    // -1 stands for a missing product, size or finishing method.
    return po != null ? po.getID() : -1L;
  }

  /**
   * One rent line per price of the weeks: the quantities of the weeks (cost-centre lines per week),
   * the price at each week end (the last known price when a week has none), less the rent discount.
   */
  void createRentLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, Map<Date, Integer> qtyPerWeekEnd,
      HashMap<Date, Double> pricesPerWeekEnd) {
    if (qtyPerWeekEnd.isEmpty()) {
      return;
    }
    // The customer's default cost centre comes first, the invoice's cost centre only when there is
    // none.
    CostCenter cc = invoiceEntities.getDefaultCostCenter(invoiceHeader.getCustomer().getID());
    if (cc == null) {
      cc = invoiceHeader.getCostCenter();
    }
    HashMap reportPerPrice = new HashMap();
    HashMap invoicePerPrice = new HashMap();
    TreeMap<Double, Date[]> periodPerPrice = new TreeMap<>();
    for (Map.Entry<Date, Integer> e : qtyPerWeekEnd.entrySet()) {
      double price = iLR_UtilityBean.getPriceAtWeekend(e.getKey(), pricesPerWeekEnd, true);
      // A week still without a price takes the product line's current rent price when it has one.
      if (price == InvoiceLineRentUtilityBean.NO_PRICE && plpc.getCurrentPrice(PLPC_PRICE_RENT) != null) {
        price = plpc.getCurrentPriceValue(PLPC_PRICE_RENT);
      }
      // The week is still billed, at -999 with an amount of 0.
      if (price == InvoiceLineRentUtilityBean.NO_PRICE) {
        custInvGen.write_warningLOG("No rent price for " + plpc.getProduct().getCode() + " at " + e.getKey());
      }
      ccrp.insertOrUpdateCostCenterReportHT(reportPerPrice, cc, ABSDateUtils.getYearNumberOfWeek(e.getKey()),
          ABSDateUtils.getWeekNumber(e.getKey()), e.getValue().doubleValue(), price);
      ccil.insertOrUpdateCostCenterInvoiceHT(invoicePerPrice, cc, e.getValue().doubleValue(), price);
      // Weeks are grouped by price as the key: weeks 1 and 2 at 2.00 and week 3 at 2.50 make two
      // lines. A price that returns after another keeps one line whose period spans the weeks
      // between.
      Date[] period = periodPerPrice.get(price);
      if (period == null) {
        periodPerPrice.put(price, new Date[] {ABSDateUtils.getDateFirstDayOfWeek(e.getKey()), e.getKey()});
      } else {
        period[1] = e.getKey();
      }
    }
    // Two decimals when the invoice has no currency; the calculation uses two more, e.g. 4 for 2.
    int decimals = invoiceHeader.getCurrency() != null ? invoiceHeader.getCurrency().getInvoiceAmountDecimals() : 2;
    int priceFactor = plpc.getFinishingMethod() != null ? plpc.getFinishingMethod().getPriceFactor() : 1;
    double discount = plpc.getCurrentDiscountValue(PLPC_PRICE_RENT);
    for (Map.Entry<Double, Date[]> e : periodPerPrice.entrySet()) {
      double price = e.getKey();
      ArrayList reportLines = (ArrayList) reportPerPrice.get(Double.valueOf(price));
      ArrayList invoiceLines = (ArrayList) invoicePerPrice.get(Double.valueOf(price));
      // The quantity is computed even without a price, so the line still shows the weeks'
      // quantity.
      double billQuantity = ccrp.processCostCenterReport(reportLines, price, discount, decimals + 2, priceFactor);
      // Lines without a price get an amount of 0.
      double amount = price == InvoiceLineRentUtilityBean.NO_PRICE ? 0
          : ccil.processCostCenterInvoice(invoiceLines, price, discount, decimals + 2, priceFactor, 1d);
      InvoiceLineProduct line = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(),
          plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
          plpc.getSoilCountMethod(), price, discount, billQuantity, billQuantity, plpc.getInventoryInCirc(), amount,
          plpc.getRentBusinessUnit() != null ? plpc.getRentBusinessUnit().getID() : plpc.getProcessBU_ID(), 0, "", plpc,
          invoiceLineSubType, amount);
      // The period runs from the first day of the first week at this price to the last week end at
      // it.
      line.setStartdate(e.getValue()[0]);
      line.setEnddate(e.getValue()[1]);
      line.setAllCostCenterReportLines(reportLines);
      line.setAllCostCenterInvoiceLines(invoiceLines);
    }
  }

  /**
   * Rent of a billing method 1 product line on a manual (direct) invoice: the standard delivery's
   * rent quantity on the invoice date at the product line's rent price. The billed quantity is
   * returned (for the overuse line).
   */
  @Override
  protected int doProcess_BM1(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities)
      throws ServerArchipelException {
    ArrayList sdls = invoiceEntities.getStandardDeliveryLines(custInvGen, invoiceHeader, plpc);
    int qty = iLR_UtilityBean.calculateRentQtyFromSDL(custInvGen, invoiceHeader.getInvoiceDate(), sdls);
    if (qty == 0) {
      // No quantity makes no line and no overuse.
      return 0;
    }
    TreeMap<Date, Integer> one = new TreeMap<>();
    // The invoice date stands for the only week billed.
    one.put(invoiceHeader.getInvoiceDate(), qty);
    HashMap<Date, Double> price = new HashMap<>();
    // The price is keyed by the last day of the invoice date's week, while the quantity is keyed
    // by the invoice date itself.
    price.put(ABSDateUtils.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate()), plpc.getCurrentPriceValue(PLPC_PRICE_RENT));
    createRentLines(plpc, invoiceHeader, one, price);
    return qty;
  }
}
