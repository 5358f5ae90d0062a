package obvatia.bl.invgen.line.rent;

import obvatia.bl.AmountPerDay;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.billing.CostCenterHistInvData;
import obvatia.dal.billing.IPDCostCenterHistInvData;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.PDInvoiceLine;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.garment.IPDStatusQuoHeader;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Helpers of the rent line generators: prices per week end and quantities per price. Rent is billed
 * per week; the price of a week is the price valid at its week end (the last day of the week).
 */
@Service
@Scope("prototype")
public class InvoiceLineRentUtilityBean implements MethodObject {

  /** Price of a week without a price (shown on the missing price log). */
  public static final double NO_PRICE = -999.0d;

  /**
   * Key of a customer product line without its size: customer, product and finishing method, so
   * the sizes of one article can be collected together.
   */
  public static final class KeyFrom3Longs implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private final long first;
    private final long second;
    private final long third;

    public KeyFrom3Longs(long first, long second, long third) {
      this.first = first;
      this.second = second;
      this.third = third;
    }

    @Override
    public boolean equals(Object o) {
      if (!(o instanceof KeyFrom3Longs)) {
        return false;
      }
      KeyFrom3Longs k = (KeyFrom3Longs) o;
      return first == k.first && second == k.second && third == k.third;
    }

    @Override
    public int hashCode() {
      return java.util.Objects.hash(first, second, third);
    }
  }

  /**
   * The rent price of the week of the date: the price at the end of that week in the prices per
   * week end. With lastKnownPrice a week without a price takes the price of the last earlier week
   * end that has one. NO_PRICE when there is none.
   */
  public double getPriceAtWeekend(java.util.Date date, HashMap<Date, Double> pricesPerWeekEnd, boolean lastKnownPrice) {
    if (date == null || pricesPerWeekEnd == null || pricesPerWeekEnd.isEmpty()) {
      return NO_PRICE;
    }
    Date weekEnd = ABSDateUtils.getDateLastDayOfWeek(date);
    Date best = null;
    Double bestPrice = null;
    for (Map.Entry<Date, Double> e : pricesPerWeekEnd.entrySet()) {
      int cmp = ABSDateUtils.compareSQLDates(e.getKey(), weekEnd);
      if (cmp == 0) {
        return e.getValue() == null ? NO_PRICE : e.getValue().doubleValue();
      }
      if (lastKnownPrice && cmp < 0 && e.getValue() != null && (best == null || e.getKey().after(best))) {
        best = e.getKey();
        bestPrice = e.getValue();
      }
    }
    return bestPrice == null ? NO_PRICE : bestPrice.doubleValue();
  }

  /**
   * The delivered quantity (no-charge deliveries included) of the price: the quantities kept per
   * price and cost centre, summed over the cost centres (or the single quantity kept for the price).
   * 0 when none.
   */
  public int getDeliveredAmtIncludingNoChargefromHTHT(Double price, HashMap deliveredPerPrice) {
    if (price == null || deliveredPerPrice == null) {
      return 0;
    }
    Object v = deliveredPerPrice.get(price);
    if (v instanceof Map) {
      int sum = 0;
      for (Object q : ((Map<?, ?>) v).values()) {
        if (q instanceof Number) {
          sum += ((Number) q).intValue();
        }
      }
      return sum;
    }
    return v instanceof Number ? ((Number) v).intValue() : 0;
  }

  /** Price types of the price lists: rent and replacement (IPricesPDHelper). */
  static final int PRICE_TYPE_RENT = 2;
  static final int PRICE_TYPE_REPLACEMENT = 3;

  /** Status quo types read for the last run: mats (sets) and items in circulation. */
  static final int SQ_TYPE_SETS = 3;
  static final int SQ_TYPE_ITEMS_IN_CIRCULATION = 7;

  private HashMap deliveredAmtIncludingNoChargePerPrice;
  private HashMap deliveredAmtPerDelSchemePerPrice;

  public void setDeliveredAmtIncludingNoChargePerPrice(HashMap deliveredAmtIncludingNoChargePerPrice) {
    this.deliveredAmtIncludingNoChargePerPrice = deliveredAmtIncludingNoChargePerPrice;
  }

  public void setDeliveredAmtPerDelSchemePerPrice(HashMap deliveredAmtPerDelSchemePerPrice) {
    this.deliveredAmtPerDelSchemePerPrice = deliveredAmtPerDelSchemePerPrice;
  }

  // ---- standard delivery lines ------------------------------------------------------------------

  /**
   * The standard delivery lines in force on the date (active on or before it, not yet inactive): a
   * product line has one per distribution point.
   */
  static List<StandardDeliveryLine> sdlsOnDate(java.util.Date date, List<?> standardDeliveryLines) {
    ArrayList<StandardDeliveryLine> inForce = new ArrayList<>();
    if (date == null || standardDeliveryLines == null) {
      return inForce;
    }
    for (Object o : standardDeliveryLines) {
      StandardDeliveryLine sdl = (StandardDeliveryLine) o;
      boolean started = sdl.getDateActive() == null || ABSDateUtils.compareSQLDates(sdl.getDateActive(), date) <= 0;
      boolean ended = sdl.getDateInactive() != null && ABSDateUtils.compareSQLDates(sdl.getDateInactive(), date) <= 0;
      if (started && !ended) {
        inForce.add(sdl);
      }
    }
    return inForce;
  }

  /** The first standard delivery line in force on the date; null when none. */
  static StandardDeliveryLine sdlOnDate(java.util.Date date, List<?> standardDeliveryLines) {
    List<StandardDeliveryLine> inForce = sdlsOnDate(date, standardDeliveryLines);
    return inForce.isEmpty() ? null : inForce.get(0);
  }

  /**
   * The rent quantity of the standard delivery on the date: over the lines in force (all distribution
   * points), the sum of each line's fixed rent quantity when it has one, else its total.
   */
  static int rentQtyOnDate(java.util.Date date, List<?> standardDeliveryLines) {
    int qty = 0;
    for (StandardDeliveryLine sdl : sdlsOnDate(date, standardDeliveryLines)) {
      qty += sdl.getFixedRentQuantity() > 0 ? sdl.getFixedRentQuantity() : sdl.getTotal();
    }
    return qty;
  }

  /** The amount that the standard delivery line delivers on the day of the week of the date. */
  static int amountOnDay(StandardDeliveryLine sdl, java.util.Date date) {
    if (sdl == null || sdl.getAllAmounts() == null) {
      return 0;
    }
    int day = ABSDateUtils.getABSDayOfWeek(date);
    for (Object o : sdl.getAllAmounts()) {
      AmountPerDay a = (AmountPerDay) o;
      if (a.getDayNumber() == day) {
        return a.getAmount();
      }
    }
    return 0;
  }

  /**
   * The rent quantity of the standard delivery on the invoice date (rentQtyOnDate): per line in force
   * its fixed rent quantity when it has one, else its total (the week's deliveries), summed.
   */
  public int calculateRentQtyFromSDL(AbstractCustomerInvoiceGenerator<?> custInvGen, Date invoiceDate, ArrayList standardDeliveryLines) {
    int qty = rentQtyOnDate(invoiceDate, standardDeliveryLines);
    if (custInvGen != null) {
      custInvGen.write_debugMessage(4, "SDL rent qty " + qty + " on " + invoiceDate);
    }
    return qty;
  }

  /** The code of the delivery scheme of the standard delivery line in force on the date; null when none. */
  public String calculateDelSchemeFromSDL(Date invoiceDate, ArrayList standardDeliveryLines) {
    StandardDeliveryLine sdl = sdlOnDate(invoiceDate, standardDeliveryLines);
    return sdl == null || sdl.getDeliveryScheme() == null ? null : sdl.getDeliveryScheme().getCode();
  }

  /** True when a standard delivery line in force delivers on the day of the week of the date. */
  public boolean isDelivered(Date invoiceDate, ArrayList standardDeliveryLines) {
    return sdlsOnDate(invoiceDate, standardDeliveryLines).stream().anyMatch(sdl -> amountOnDay(sdl, invoiceDate) > 0);
  }

  // ---- periods and dates ------------------------------------------------------------------------

  /**
   * The correction period of the invoice: the in-advance period of the previous invoice (its next
   * period). It is kept on the rent entities as dates and as year/week. A gap between that period
   * and the start of this invoice (more than one day between its end and this start) is refused with
   * a RuntimeException: the customer gets no rent lines. Without a previous in-advance period the
   * correction period is empty (the invoice period's start).
   */
  public void calculateStartEndDateCorrection(AbstractCustomerInvoiceGenerator<?> custInvGen, Date startDate, Date endDate,
      InvoiceHeader invoiceHeader, InvoiceLineRentInvoiceEntities entities) {
    InvoiceHeader previous = previousInvoice(custInvGen);
    Date corrStart = startDate;
    Date corrEnd = startDate;
    if (previous != null && previous.getNextPeriodStartDate() != null && previous.getNextPeriodEndDate() != null) {
      corrStart = previous.getNextPeriodStartDate();
      corrEnd = previous.getNextPeriodEndDate();
      if (startDate != null && ABSDateUtils.compareSQLDates(ABSDateUtils.getDatePlusDays(corrEnd, 1), startDate) < 0) {
        throw new IllegalStateException("gap between " + corrEnd + " and " + startDate);
      }
    }
    entities.setStartDateCorrections(corrStart);
    entities.setEndDateCorrections(corrEnd);
    if (corrStart != null) {
      entities.setStartYearCorrections(ABSDateUtils.getYearNumberOfWeek(corrStart));
      entities.setStartWeekCorrections(ABSDateUtils.getWeekNumber(corrStart));
    }
    if (corrEnd != null) {
      entities.setEndYearCorrections(ABSDateUtils.getYearNumberOfWeek(corrEnd));
      entities.setEndWeekCorrections(ABSDateUtils.getWeekNumber(corrEnd));
    }
  }

  /** The previous invoice of the customer that the run knows; null without one (or without a run). */
  static InvoiceHeader previousInvoice(AbstractCustomerInvoiceGenerator<?> custInvGen) {
    return custInvGen == null || custInvGen.getInvoiceEntities() == null ? null : custInvGen.getInvoiceEntities().getPreviousIH();
  }

  /**
   * Whether rent can be billed: at least one week end in the helper dates. Rent in advance and the
   * per-activity, LLG and SGS invoicing bill periods that do not come from the helper dates only.
   */
  public boolean checkIfEndOfWeeksExistsInInvoicePeriod(AbstractCustomerInvoiceGenerator<?> custInvGen, ArrayList<Date> helperDates,
      boolean rentInAdvanceSubscriptions, boolean isInvoicePerActivity, boolean forCompanyLLG, boolean forCompanySGS) {
    if (helperDates != null && !helperDates.isEmpty()) {
      return true;
    }
    return rentInAdvanceSubscriptions || isInvoicePerActivity || forCompanyLLG || forCompanySGS;
  }

  /** The helper dates (week ends) after the cut-off date: the weeks not yet billed. All of them without a cut-off. */
  public ArrayList<Date> obtainFromHelperDatesOnlyDatesBiggerThanCutOffDate(InvoiceHeader invoiceHeader, boolean directInvoiceAllServices,
      Date cutOffDate, ArrayList<Date> helperDates) {
    ArrayList<Date> result = new ArrayList<>();
    if (helperDates == null) {
      return result;
    }
    for (Date d : helperDates) {
      if (cutOffDate == null || ABSDateUtils.compareSQLDates(d, cutOffDate) > 0) {
        result.add(d);
      }
    }
    return result;
  }

  /**
   * The week ends of the correction period (correction invoices and rent in advance): those of the
   * previous invoice's in-advance period that the current helper dates do not hold already.
   */
  public ArrayList<Date> constructCorrectionHelperDates(InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities, ArrayList<Date> currHelperDates) {
    ArrayList<Date> result = new ArrayList<>();
    InvoiceHeader previous = invoiceEntities.getPreviousIH();
    if (previous == null || previous.getNextPeriodStartDate() == null || previous.getNextPeriodEndDate() == null) {
      return result;
    }
    for (Date d : ABSDateUtils.calculateAllEndOfWeekDates(previous.getNextPeriodStartDate(), previous.getNextPeriodEndDate())) {
      if (currHelperDates == null || !currHelperDates.contains(d)) {
        result.add(d);
      }
    }
    return result;
  }

  /**
   * The non-business days of the invoice period kept on the list: the days of the period that fall
   * on a weekend (Saturday, Sunday) added to the days already known. Sorted, each once.
   */
  public ArrayList<Date> completeNonBusinessDays(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader,
      ArrayList<Date> nonBusinessDays) {
    ArrayList<Date> result = nonBusinessDays == null ? new ArrayList<>() : new ArrayList<>(nonBusinessDays);
    if (invoiceHeader.getStartDate() == null || invoiceHeader.getEndDate() == null) {
      return result;
    }
    Calendar c = Calendar.getInstance();
    for (Date d = invoiceHeader.getStartDate(); ABSDateUtils.compareSQLDates(d, invoiceHeader.getEndDate()) <= 0;
        d = ABSDateUtils.getDatePlusDays(d, 1)) {
      c.setTime(d);
      int dow = c.get(Calendar.DAY_OF_WEEK);
      Date day = ABSDateUtils.truncate(d);
      if ((dow == Calendar.SATURDAY || dow == Calendar.SUNDAY) && !result.contains(day)) {
        result.add(day);
      }
    }
    Collections.sort(result);
    return result;
  }

  /**
   * The rent stop factor of the period: the share of business days of the invoice period (days
   * minus non-business days, over days). 1 when the period is unknown or empty.
   */
  public Double retrieveRetFactor(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader, ArrayList<Date> nonBusinessDays) {
    if (invoiceHeader.getStartDate() == null || invoiceHeader.getEndDate() == null) {
      return 1d;
    }
    int days = ABSDateUtils.getDaysBetween(invoiceHeader.getStartDate(), invoiceHeader.getEndDate()) + 1;
    if (days <= 0) {
      return 1d;
    }
    int off = 0;
    if (nonBusinessDays != null) {
      for (Date d : nonBusinessDays) {
        if (ABSDateUtils.compareSQLDates(d, invoiceHeader.getStartDate()) >= 0
            && ABSDateUtils.compareSQLDates(d, invoiceHeader.getEndDate()) <= 0) {
          off++;
        }
      }
    }
    return Double.valueOf((double) (days - off) / days);
  }

  /**
   * The date up to which rent of the product line is billed already: the end of the previous
   * invoice (or the end of its in-advance period when that is later); without a previous invoice the
   * day before the product line became active (or before the invoice start). Null when the product
   * line is not active in the invoice period.
   */
  public Date retrieveCutOffDatePerPLPCActivity(ProductListPerCustomer plpc, AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader) {
    Date end = invoiceHeader.getEndDate() != null ? invoiceHeader.getEndDate() : invoiceHeader.getInvoiceDate();
    if (plpc.getDateActive() != null && end != null && ABSDateUtils.compareSQLDates(plpc.getDateActive(), end) > 0) {
      return null;
    }
    InvoiceHeader previous = previousInvoice(custInvGen);
    Date cutOff = null;
    if (previous != null) {
      cutOff = ABSDateUtils.getMaxDateAcceptNull(previous.getEndDate(), previous.getNextPeriodEndDate());
    }
    Date beforeStart = invoiceHeader.getStartDate() == null ? null : ABSDateUtils.getDatePlusDays(invoiceHeader.getStartDate(), -1);
    Date beforeActive = plpc.getDateActive() == null ? null : ABSDateUtils.getDatePlusDays(plpc.getDateActive(), -1);
    if (cutOff == null) {
      cutOff = beforeStart;
    }
    return ABSDateUtils.getMaxDateAcceptNull(cutOff, beforeActive);
  }

  // ---- price lists --------------------------------------------------------------------------------

  private IPricesPDHelper prices() {
    return Main.getBean(IPricesPDHelper.class);
  }

  private static Date priceDate(InvoiceHeader invoiceHeader) {
    return invoiceHeader.getEndDate() != null ? invoiceHeader.getEndDate() : invoiceHeader.getInvoiceDate();
  }

  /** The customer's rent discount lists in force at the end of the invoice period. */
  public ArrayList getDiscountLists(InvoiceHeader invoiceHeader) throws ServerArchipelException {
    return prices().getAllActivePriceLists(invoiceHeader.getCustomer(), PRICE_TYPE_RENT, priceDate(invoiceHeader), false);
  }

  /** The customer's rent price lists in force at the end of the invoice period. */
  public ArrayList getPriceLists(InvoiceHeader invoiceHeader) throws ServerArchipelException {
    return prices().getAllActivePriceLists(invoiceHeader.getCustomer(), PRICE_TYPE_RENT, priceDate(invoiceHeader), true);
  }

  /**
   * The customer's replacement price lists: in force on the invoice date for a direct invoice of all
   * services, else at the end of the invoice period.
   */
  public ArrayList getReplacementPriceLists(InvoiceHeader invoiceHeader, boolean directInvoiceAllServices) throws ServerArchipelException {
    Date date = directInvoiceAllServices ? invoiceHeader.getInvoiceDate() : priceDate(invoiceHeader);
    return prices().getAllActivePriceLists(invoiceHeader.getCustomer(), PRICE_TYPE_REPLACEMENT, date, true);
  }

  /**
   * The rent and replacement price lists in force at each week end to bill (the helper dates up to
   * toDate; with rent in advance all of them; for LLG the week end is the day before), put in the
   * two maps per date. A date whose lists are known already is skipped. Without a week end the lists
   * of the invoice date are used.
   */
  public void constructPriceListsAndDiscountsAtWeekEnds(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader,
      InvoiceEntities invoiceEntities, boolean forCompanyLLG, ArrayList<Date> helperDates, ArrayList<ProductListPerCustomer> plpcLines,
      Date toDate, boolean directInvoiceAllServices, HashMap<Date, ArrayList<?>> rentPriceListsPerDate,
      HashMap<Date, ArrayList<?>> replacePriceListsPerDate, ArrayList<?> deliveryNotes, boolean rentInAdvanceSubscriptions,
      ArrayList replacementPriceLists, ArrayList priceLists) throws ServerArchipelException {
    ArrayList<Date> dates = new ArrayList<>();
    if (helperDates != null) {
      for (Date d : helperDates) {
        if (rentInAdvanceSubscriptions || toDate == null || ABSDateUtils.compareSQLDates(d, toDate) <= 0) {
          dates.add(forCompanyLLG ? ABSDateUtils.getDatePlusDays(d, -1) : d);
        }
      }
    }
    if (dates.isEmpty() && invoiceHeader.getInvoiceDate() != null) {
      dates.add(invoiceHeader.getInvoiceDate());
    }
    for (Date d : dates) {
      if (!rentPriceListsPerDate.containsKey(d)) {
        ArrayList lists = prices().getAllActivePriceLists(invoiceHeader.getCustomer(), PRICE_TYPE_RENT, d, true);
        rentPriceListsPerDate.put(d, lists == null ? priceLists : lists);
      }
      if (!replacePriceListsPerDate.containsKey(d)) {
        ArrayList lists = prices().getAllActivePriceLists(invoiceHeader.getCustomer(), PRICE_TYPE_REPLACEMENT, d, true);
        replacePriceListsPerDate.put(d, lists == null ? replacementPriceLists : lists);
      }
    }
    custInvGen.write_debugMessage(4, "Rent price lists for " + dates.size() + " week ends");
  }

  /**
   * The rent and replacement prices of the product line at each date of the price list maps (the
   * price found in the lists of that date), net of the rent discount of the discount lists. A date
   * without price gets NO_PRICE. Filled into the two price maps (cleared first).
   */
  public void constructPricesPerPLPC(AbstractCustomerInvoiceGenerator<?> custInvGen, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader,
      boolean directInvoiceAllServices, ArrayList discountLists, HashMap<Date, ArrayList<?>> rentPriceListsPerDate,
      HashMap<Date, ArrayList<?>> replacePriceListsPerDate, HashMap<Date, Double> rentPricesPerDate,
      HashMap<Date, Double> replacementPricesPerDate, boolean hasBDE) throws ServerArchipelException {
    rentPricesPerDate.clear();
    replacementPricesPerDate.clear();
    if (rentPriceListsPerDate != null) {
      for (Map.Entry<Date, ArrayList<?>> e : rentPriceListsPerDate.entrySet()) {
        rentPricesPerDate.put(e.getKey(), netOfDiscount(findPrice(PRICE_TYPE_RENT, e.getValue(), plpc, e.getKey()), discountLists, plpc, e.getKey()));
      }
    }
    if (replacePriceListsPerDate != null) {
      for (Map.Entry<Date, ArrayList<?>> e : replacePriceListsPerDate.entrySet()) {
        replacementPricesPerDate.put(e.getKey(), findPrice(PRICE_TYPE_REPLACEMENT, e.getValue(), plpc, e.getKey()));
      }
    }
    if (rentPricesPerDate.isEmpty() && plpc.getCurrentPrice(PRICE_TYPE_RENT) != null) {
      // no lists to read: the rent price in force on the product line, at the invoice date
      rentPricesPerDate.put(priceDate(invoiceHeader),
          netOfDiscount(plpc.getCurrentPriceValue(PRICE_TYPE_RENT), discountLists, plpc, priceDate(invoiceHeader)));
    }
  }

  /** The rent price less the rent discount of the discount lists in force at the date; NO_PRICE stays as it is. */
  private Double netOfDiscount(Double price, ArrayList discountLists, ProductListPerCustomer plpc, Date date) throws ServerArchipelException {
    GenericDiscount d = price.doubleValue() == NO_PRICE ? null : prices().findDiscount(PRICE_TYPE_RENT, discountLists, plpc, date);
    return d == null ? price : Double.valueOf(price.doubleValue() * (100 - d.getDiscount()) / 100);
  }

  private Double findPrice(int priceType, ArrayList<?> lists, ProductListPerCustomer plpc, Date date) throws ServerArchipelException {
    GenericPrice p = lists == null ? null : prices().findPrice(priceType, new ArrayList<Object>(lists), plpc, date);
    return p == null ? Double.valueOf(NO_PRICE) : Double.valueOf(p.getPrice());
  }

  // ---- checks and business units -----------------------------------------------------------------

  /**
   * Refuses (RuntimeException) a product line that gets no rent: one not active in the invoice
   * period, or (rent in advance apart) one whose rent was billed up to the end of the period
   * already. A direct invoice of all services bills rent whenever the line is active.
   */
  public void checkIfRentShouldBeCreated(ProductListPerCustomer plpc, AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader,
      boolean rentInAdvanceSubscriptions, boolean directInvoiceAllServices) {
    Date start = invoiceHeader.getStartDate() != null ? invoiceHeader.getStartDate() : invoiceHeader.getInvoiceDate();
    Date end = invoiceHeader.getEndDate() != null ? invoiceHeader.getEndDate() : invoiceHeader.getInvoiceDate();
    if (plpc.getDateActive() != null && end != null && ABSDateUtils.compareSQLDates(plpc.getDateActive(), end) > 0) {
      throw new IllegalStateException("product line not active yet");
    }
    if (plpc.getDateInactive() != null && start != null && ABSDateUtils.compareSQLDates(plpc.getDateInactive(), start) <= 0
        && !rentInAdvanceSubscriptions) {
      throw new IllegalStateException("product line inactive");
    }
    if (directInvoiceAllServices) {
      return;
    }
    if (!plpc.shouldInvoice(1, invoiceHeader.getCustomer() == null ? 0 : invoiceHeader.getCustomer().getGarmentRentSpecification())) {
      throw new IllegalStateException("no rent price");
    }
  }

  /**
   * The rent business unit of the product line: kept when set; else with BDE (or when the default
   * is the process business unit) its processing business unit, otherwise the invoicing business
   * unit of the invoice.
   */
  public void setRentBU(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities, boolean hasBDE,
      boolean defaultBUisProcessBU) {
    if (plpc.getRentBusinessUnit() != null) {
      return;
    }
    BusinessUnit bu = (hasBDE || defaultBUisProcessBU) && plpc.getProcessingBU() != null ? plpc.getProcessingBU()
        : invoiceHeader.getInvoiceBusinessUnit();
    plpc.setRentBusinessUnit(bu);
  }

  // ---- previous invoices -------------------------------------------------------------------------------

  /**
   * The customer's generated in-advance invoices (of the business unit) whose in-advance period
   * overlaps the correction period of the invoice and that no correction covers yet.
   */
  public ArrayList<InvoiceHeader> getPreviousIHsInAdvanceToCorrect(Customer customer, BusinessUnit bu, InvoiceHeader ih) throws ServerArchipelException {
    Date from = ih.getStartDate() != null ? ih.getStartDate() : ih.getInvoiceDate();
    Date to = ih.getEndDate() != null ? ih.getEndDate() : ih.getInvoiceDate();
    ArrayList<InvoiceHeader> result = Main.getBean(IPDInvoiceHeader.class).getGeneratedInvoicesInAdvance(customer.getID(),
        bu == null ? -1L : bu.getID(), from, to, customer.getAllCustomerActivities(), true);
    return result == null ? new ArrayList<>() : result;
  }

  /**
   * The rent already billed to the customer in the week of the invoice date (the earlier direct
   * invoices of that week): a product line per product, size, finishing method and cost centre with
   * its quantity as its one cost-centre line, so that a later invoice of the week bills only what
   * was added (SQ max).
   */
  public ArrayList retrieveAlreadyBilledQtyPerWeek(InvoiceHeader invoiceHeader, AbstractCustomerInvoiceGenerator<?> custInvGen) throws ServerArchipelException {
    return Main.getBean(PDInvoiceLine.class).getRentQuantitiesBilled(invoiceHeader.getCustomer().getID(),
        ABSDateUtils.getDateFirstDayOfWeek(invoiceHeader.getInvoiceDate()), ABSDateUtils.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate()));
  }

  /**
   * The ids of the cost-centre history rows (CostCenterHistInvData) of the selection, per
   * distribution point id (rows without distribution point under -1).
   */
  @SuppressWarnings("unchecked")
  public HashMap<Long, ArrayList<Long>> getAllCCHIDperDIPHT(SelectionCriteria sc) throws ServerArchipelException {
    HashMap<Long, ArrayList<Long>> result = new HashMap<>();
    List<CostCenterHistInvData> rows = Main.getBean(IPDCostCenterHistInvData.class).getCollection(sc);
    if (rows != null) {
      for (CostCenterHistInvData row : rows) {
        long dip = row.getDistributionPoint() == null ? -1L : row.getDistributionPoint().getID();
        result.computeIfAbsent(dip, k -> new ArrayList<>()).add(row.getID());
      }
    }
    return result;
  }

  /**
   * The sizes of the customer's product lines with the product and finishing method of this one
   * (the sizes invoiced together), kept in the map per customer/product/finishing method.
   */
  @SuppressWarnings("unchecked")
  public ArrayList<SizeDefinition> retriveSizesInvoicedPerCPFM(ProductListPerCustomer plpc, HashMap<KeyFrom3Longs, ArrayList<?>> plpcInvoicedCPFM) {
    KeyFrom3Longs key = new KeyFrom3Longs(plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc.getFinishingMethod().getID());
    ArrayList<SizeDefinition> sizes = new ArrayList<>();
    if (plpc.getSizeDefinition() != null) {
      sizes.add(plpc.getSizeDefinition());
    }
    if (plpcInvoicedCPFM != null) {
      ArrayList<?> known = plpcInvoicedCPFM.get(key);
      if (known != null) {
        for (Object o : known) {
          if (!sizes.contains(o)) {
            sizes.add((SizeDefinition) o);
          }
        }
      }
      plpcInvoicedCPFM.put(key, sizes);
    }
    return sizes;
  }

  // ---- status quo runs -----------------------------------------------------------------------------

  private IPDStatusQuoHeader statusQuo() {
    return Main.getBean(IPDStatusQuoHeader.class);
  }

  /**
   * The year/week of the last status quo runs of the business unit in the period (or before its
   * end when usePrevSQ): mats/sets when sets, items in circulation when items. The reference SQ is
   * used for the items when an items run exists in the period and the frequency is not weekly.
   */
  public void determineLastRunSQDates(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceLineRentInvoiceEntities entities, BusinessUnit invoiceBU,
      Date startDate, Date endDate, boolean sets, boolean items, boolean usePrevSQ, InvoiceFrequency invoiceFrequency) throws ServerArchipelException {
    long buID = invoiceBU == null ? -1L : invoiceBU.getID();
    Date from = usePrevSQ ? ABSDateUtils.getABSMinDate() : startDate;
    if (sets) {
      StatusQuoHeader sq = statusQuo().getLastSQForSQType(SQ_TYPE_SETS, buID, from, endDate, null);
      if (sq != null) {
        entities.setLastYearSQMats(sq.getYear());
        entities.setLastWeekSQMats(sq.getWeek());
        entities.setLastYearSQSets(sq.getYear());
        entities.setLastWeekSQSets(sq.getWeek());
      }
    }
    boolean reference = false;
    if (items) {
      StatusQuoHeader sq = statusQuo().getLastSQForSQType(SQ_TYPE_ITEMS_IN_CIRCULATION, buID, from, endDate, null);
      if (sq != null) {
        entities.setLastYearSQItemsInCirculation(sq.getYear());
        entities.setLastWeekSQItemsInCirculation(sq.getWeek());
        reference = invoiceFrequency != null && invoiceFrequency.getInvoiceFrequencyNumber() > 1;
      }
    }
    entities.setUseReferenceSQItems(Boolean.valueOf(reference));
  }

  /** The year/week of the last sets status quo run of the business unit in the period (or before its end). */
  public void determineLastRunSQSet(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceLineRentInvoiceEntities entities, long invoiceBUid,
      Date startDate, Date endDate, boolean usePrevSQ) throws ServerArchipelException {
    StatusQuoHeader sq = statusQuo().getLastSQForSQType(SQ_TYPE_SETS, invoiceBUid, usePrevSQ ? ABSDateUtils.getABSMinDate() : startDate, endDate, null);
    if (sq != null) {
      entities.setLastYearSQSets(sq.getYear());
      entities.setLastWeekSQSets(sq.getWeek());
    }
  }
}
