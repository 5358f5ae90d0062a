package obvatia.bl.invgen.line.rent;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Corrections of rent billed in advance from the standard deliveries (billing method 1): for each
 * week of the corrected in-advance period the rent quantity of the standard delivery in force is
 * compared with the quantity that the in-advance invoices billed for the article; the difference is
 * billed (additions) or credited (reductions, unless only additions are wanted) at the rent price of
 * the week.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentSdl extends AbstractInvoiceLineGenerator {

  static final int PRICE_TYPE_RENT = 2;
  static final int SUBTYPE_CORRECTION = 46;

  /** Rent quantity of the standard deliveries per week (key year * 100 + week). */
  private final TreeMap<Integer, Integer> deliveryWeeksPerYear = new TreeMap<>();

  InvoiceLineRentSdl() {
    super(1, SUBTYPE_CORRECTION);
  }

  /**
   * The week-based year keeps a week that crosses the new year under one key. With weeks below 100
   * the keys sort in calendar order, e.g. week 7 of year Y gives Y * 100 + 7.
   */
  static int yearWeek(java.util.Date date) {
    return ABSDateUtils.getYearNumberOfWeek(date) * 100 + ABSDateUtils.getWeekNumber(date);
  }

  /** Fills the rent quantity per week of the period from the standard delivery lines in force at each week end. */
  public void fillDeliveryWeeksPerYear(ArrayList standardDeliveryLines, Date startDate, Date endDate) {
    // Cleared first so the weeks of an earlier call never stay. Without both dates the map stays
    // empty and no line is created.
    deliveryWeeksPerYear.clear();
    if (startDate == null || endDate == null) {
      return;
    }
    // Only week ends with a standard delivery line in force get a key, so weeks without one get no
    // correction line.
    for (Date weekEnd : ABSDateUtils.calculateAllEndOfWeekDates(startDate, endDate)) {
      if (InvoiceLineRentUtilityBean.sdlOnDate(weekEnd, standardDeliveryLines) != null) {
        // merge adds to a key already present, so two week ends of one week add up instead of
        // overwriting each other.
        deliveryWeeksPerYear.merge(yearWeek(weekEnd), InvoiceLineRentUtilityBean.rentQtyOnDate(weekEnd, standardDeliveryLines), Integer::sum);
      }
    }
  }

  /**
   * The live map is returned, so a later fill changes what the caller holds.
   */
  public Map<Integer, Integer> getDeliveryWeeksPerYear() {
    return deliveryWeeksPerYear;
  }

  /**
   * For a product line of all sizes ("*"): the product lines of the standard delivery lines, each
   * once (their own sizes), neglecting their prices and dates; null when the lines name none.
   */
  public ArrayList getDummyPLPCLinesFromSDL_NeglectPricesAndDates(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,
      ArrayList standardDeliveryLines) {
    if (standardDeliveryLines == null || standardDeliveryLines.isEmpty()) {
      return null;
    }
    ArrayList<ProductListPerCustomer> result = new ArrayList<>();
    for (Object o : standardDeliveryLines) {
      ProductListPerCustomer p = ((StandardDeliveryLine) o).getProductListPerCustomer();
      // Only product lines with a concrete size are kept, each once by equals; "*" lines and lines
      // without a size are dropped.
      if (p != null && p.getSizeDefinition() != null && !"*".equals(p.getSizeDefinition().getCode()) && !result.contains(p)) {
        result.add(p);
      }
    }
    return result.isEmpty() ? null : result;
  }

  /**
   * The correction lines of the product line for the weeks startYear/startWeek .. endYear/endWeek
   * (the weeks filled by fillDeliveryWeeksPerYear): per week the standard quantity minus the billed
   * quantity per week of the in-advance invoices; one line per price.
   */
  public void createRENTInAdvanceCorrectionInvoiceLinesFromSDL(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,
      ArrayList standardDeliveryLines, boolean justAdditions, HashMap allActiveRENTPriceListsPerDate, int startYear, int startWeek,
      int endYear, int endWeek, ArrayList previousIHsInAdvanceToCorrect) throws ServerArchipelException {
    // Worked out once for the whole period, so every week is compared with the same billed
    // quantity per week.
    double billedPerWeek = billedPerWeek(plpc, previousIHsInAdvanceToCorrect);
    // Same encoding as yearWeek, so the inclusive sub-map spans a year end and takes every week
    // key between both ends, both included.
    int from = startYear * 100 + startWeek;
    int to = endYear * 100 + endWeek;
    // the invoice's cost center; before the invoice is saved, the customer's first (the default the correction invoice takes)
    CostCenter cc = invoiceHeader.getCostCenter() != null ? invoiceHeader.getCostCenter()
        : (CostCenter) custInvGen.getInitialCollection(obvatia.bl.invgen.cust.CustomerCollection.COSTCENTERS).get(0);
    // One entry per distinct price, so the weeks at one price end up on one invoice line.
    HashMap reportPerPrice = new HashMap();
    HashMap invoicePerPrice = new HashMap();
    for (Map.Entry<Integer, Integer> e : deliveryWeeksPerYear.subMap(from, true, to, true).entrySet()) {
      // A positive difference is billed and a negative one credited. Example: an in-advance
      // invoice billed 40 over 4 weeks, so 10 per week; a standard quantity of 12 bills 2 for the
      // week, and one of 8 credits 2.
      double diff = e.getValue() - billedPerWeek;
      if (diff == 0 || (justAdditions && diff < 0)) {
        continue;
      }
      int year = e.getKey() / 100;
      int week = e.getKey() % 100;
      // The price is read at the last day of the week, the same rule as for all rent weeks.
      Date weekEnd = ABSDateUtils.getDateLastDayOfWeek(ABSDateUtils.getDateFromYearWeekDay(year, week, java.util.Calendar.MONDAY));
      double price = rentPrice(plpc, allActiveRENTPriceListsPerDate, weekEnd);
      ccrp.insertOrUpdateCostCenterReportHT(reportPerPrice, cc, year, week, diff, price);
      ccil.insertOrUpdateCostCenterInvoiceHT(invoicePerPrice, cc, diff, price);
    }
    // Two decimals without a currency; quantity and amount are worked out with two more.
    int decimals = invoiceHeader.getCurrency() != null ? invoiceHeader.getCurrency().getInvoiceAmountDecimals() : 2;
    int priceFactor = plpc.getFinishingMethod() != null ? plpc.getFinishingMethod().getPriceFactor() : 1;
    for (Object k : reportPerPrice.keySet()) {
      double price = ((Double) k).doubleValue();
      ArrayList reportLines = (ArrayList) reportPerPrice.get(k);
      ArrayList invoiceLines = (ArrayList) invoicePerPrice.get(k);
      double qty = ccrp.processCostCenterReport(reportLines, price, 0, decimals + 2, priceFactor);
      // A week without a price keeps its quantity on the line but adds no amount.
      double amount = price == NO_PRICE ? 0 : ccil.processCostCenterInvoice(invoiceLines, price, 0, decimals + 2, priceFactor, 1d);
      InvoiceLineProduct line = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
          plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0, qty, qty, 0,
          amount, plpc.getProcessBU_ID(), 0, "", plpc, SUBTYPE_CORRECTION, amount);
      line.setInvoiceLineSubType(SUBTYPE_CORRECTION);
      line.setRemark("Correction " + startYear + "/" + startWeek + "-" + endYear + "/" + endWeek);
      line.setAllCostCenterReportLines(reportLines);
      line.setAllCostCenterInvoiceLines(invoiceLines);
    }
  }

  /** The quantity per week that the in-advance invoices billed for the article (billed quantity over the weeks of their next period). */
  static double billedPerWeek(ProductListPerCustomer plpc, List<?> previousIHs) {
    double perWeek = 0;
    if (previousIHs == null) {
      return 0;
    }
    for (Object o : previousIHs) {
      InvoiceHeader ih = (InvoiceHeader) o;
      if (ih.getInvoiceLines() == null) {
        continue;
      }
      // A next period of zero or fewer weeks counts as one week, so the whole billed quantity
      // falls on a single week.
      int weeks = ih.getNextPeriodNoWeeks() > 0 ? ih.getNextPeriodNoWeeks() : 1;
      for (InvoiceLine l : ih.getInvoiceLines()) {
        if (l instanceof InvoiceLineProduct && sameArticle(plpc, (InvoiceLineProduct) l)) {
          // Matching lines of all in-advance invoices add up: 40 over 4 weeks and 6 over 2 weeks
          // give 10 + 3 = 13 per week.
          perWeek += l.getBilledQty() / weeks;
        }
      }
    }
    return perWeek;
  }

  static boolean sameArticle(ProductListPerCustomer plpc, InvoiceLineProduct l) {
    // A product line without size or finishing method matches every size or finishing method; one
    // without a product matches nothing.
    return plpc.getProduct() != null && plpc.getProduct().equals(l.getProduct())
        && (plpc.getSizeDefinition() == null || plpc.getSizeDefinition().equals(l.getSizeDefinition()))
        && (plpc.getFinishingMethod() == null || plpc.getFinishingMethod().equals(l.getFinishingMethod()));
  }

  /** The rent price of the week end from the price lists of the nearest earlier price date (or the product line's rent price). */
  double rentPrice(ProductListPerCustomer plpc, Map<?, ?> listsPerDate, Date weekEnd) throws ServerArchipelException {
    Object lists = null;
    java.util.Date best = null;
    if (listsPerDate != null) {
      for (Map.Entry<?, ?> e : listsPerDate.entrySet()) {
        java.util.Date d = (java.util.Date) e.getKey();
        // The lists of the latest price date on or before the week end win, whatever the map
        // order.
        if (ABSDateUtils.compareSQLDates(d, weekEnd) <= 0 && (best == null || d.after(best))) {
          best = d;
          lists = e.getValue();
        }
      }
    }
    if (lists instanceof ArrayList) {
      GenericPrice p = Main.getBean(IPricesPDHelper.class).findPrice(PRICE_TYPE_RENT, (ArrayList) lists, plpc, weekEnd);
      if (p != null) {
        return p.getPrice();
      }
    }
    return plpc.getCurrentPrice(PRICE_TYPE_RENT) != null ? plpc.getCurrentPriceValue(PRICE_TYPE_RENT) : NO_PRICE;
  }

  @Override
  public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
  }
}
