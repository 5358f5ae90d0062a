/*
 * Calls the rent utility bean directly on in-memory headers, product lines and standard delivery
 * lines, mostly for the single week MON..SUN. Two tests use the database. The price test first
 * inserts price and discount rows, then reads them through the bean's own price and discount lists
 * in a transaction. The cut-off test shows how the activation date moves the start of billing: the
 * cut-off is the day before the period, or the day before a later activation, or null when the
 * activation comes after the period.
 */
package obvatia.bl.invgen.line.rent;

import static obvatia.ServerTestSupport.exec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.AmountPerDay;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rules that the rent line generators rest on: which weeks of a product line are billed (its
 * cut-off date and the week ends after it), the rent stop factor of the period, the standard
 * delivery quantity of a week, and the product lines that get no rent.
 */
class InvoiceLineRentUtilityBeanTest {

  // Monday 2 March 2026 .. Sunday 8 March 2026
  private static final Date MON = Date.valueOf("2026-03-02");
  /**
   * MON..SUN is one full week, Monday to Sunday, and it is the invoice period of most tests.
   */
  private static final Date SUN = Date.valueOf("2026-03-08");

  /**
   * The invoice date is set to the period end.
   */
  private static InvoiceHeader header(Date start, Date end) {
    InvoiceHeader ih = new InvoiceHeader();
    ih.setStartDate(start);
    ih.setEndDate(end);
    ih.setInvoiceDate(end);
    return ih;
  }

  /**
   * A null inactive date means the product line has no end.
   */
  private static ProductListPerCustomer plpc(Date active, Date inactive) {
    ProductListPerCustomer p = new ProductListPerCustomer();
    p.setDateActive(active);
    p.setDateInactive(inactive);
    return p;
  }

  private static InvoiceLineRentUtilityBean bean() {
    return ServerTestSupport.bean(InvoiceLineRentUtilityBean.class);
  }

  @Test
  void cutOffIsTheDayBeforeThePeriodOrTheActivation() {
    InvoiceHeader ih = header(MON, SUN);
    // Active before the period: the cut-off is the day before MON, 2026-03-01.
    assertEquals(Date.valueOf("2026-03-01"), bean().retrieveCutOffDatePerPLPCActivity(plpc(Date.valueOf("2025-01-01"), null), null, ih));
    // Activated on Wednesday 2026-03-04, within the period: the cut-off is the day before,
    // 2026-03-03.
    assertEquals(Date.valueOf("2026-03-03"), bean().retrieveCutOffDatePerPLPCActivity(plpc(Date.valueOf("2026-03-04"), null), null, ih));
    // activated after the period: nothing to bill
    assertNull(bean().retrieveCutOffDatePerPLPCActivity(plpc(Date.valueOf("2026-03-09"), null), null, ih));
  }

  @Test
  void onlyWeekEndsAfterTheCutOffAreBilled() {
    // Week ends from the week of 2026-02-09 up to SUN, in order.
    ArrayList<Date> weekEnds = ABSDateUtils.calculateAllEndOfWeekDates(Date.valueOf("2026-02-09"), SUN);
    // With the second week end as cut-off, that date and the one before it drop out, so subList(2,
    // size) remains; a null cut-off keeps every week end.
    List<Date> billed = bean().obtainFromHelperDatesOnlyDatesBiggerThanCutOffDate(header(MON, SUN), false, weekEnds.get(1), weekEnds);
    assertEquals(weekEnds.subList(2, weekEnds.size()), billed);
    assertEquals(weekEnds, bean().obtainFromHelperDatesOnlyDatesBiggerThanCutOffDate(header(MON, SUN), false, null, weekEnds));
  }

  @Test
  void weekendDaysLowerTheRentStopFactor() {
    InvoiceHeader ih = header(MON, SUN);
    // A Monday-to-Sunday period holds two non-business days, Saturday and Sunday.
    ArrayList<Date> nonBusiness = bean().completeNonBusinessDays(null, ih, null);
    assertEquals(2, nonBusiness.size());
    // The factor is business days over all days: 5 / 7 ≈ 0.714.
    assertEquals(5d / 7d, bean().retrieveRetFactor(null, ih, nonBusiness), 1e-9);
  }

  @Test
  void rentQuantityComesFromTheStandardDeliveryInForce() {
    // The old line ends on the day the current one starts, 2026-03-01, so on MON only the current
    // line (total 12) is in force.
    StandardDeliveryLine old = new StandardDeliveryLine();
    old.setDateActive(Date.valueOf("2025-01-01"));
    old.setDateInactive(Date.valueOf("2026-03-01"));
    old.setTotal(40);
    StandardDeliveryLine current = new StandardDeliveryLine();
    current.setDateActive(Date.valueOf("2026-03-01"));
    current.setTotal(12);
    // The current line has an amount only on Monday's day of week, so it counts as delivered on
    // MON but not on Tuesday 2026-03-03.
    current.setAllAmounts(new ArrayList<>(Arrays.asList(new AmountPerDay(ABSDateUtils.getABSDayOfWeek(MON), 12))));
    ArrayList<StandardDeliveryLine> sdls = new ArrayList<>(Arrays.asList(old, current));

    assertEquals(12, bean().calculateRentQtyFromSDL(null, MON, sdls));
    assertTrue(bean().isDelivered(MON, sdls));
    assertFalse(bean().isDelivered(Date.valueOf("2026-03-03"), sdls));
    // A fixed rent quantity of 5 replaces the total of 12; a date before both lines gives 0.
    current.setFixedRentQuantity(5);
    assertEquals(5, bean().calculateRentQtyFromSDL(null, MON, sdls));
    assertEquals(0, bean().calculateRentQtyFromSDL(null, Date.valueOf("2024-06-01"), sdls));
  }

  /**
   * A product line at a rent price of 10 with a rent discount of 10 % on the customer's own
   * discount list: the rent price of the week end is 9, net of the discount.
   */
  @Test
  void rentPriceIsNetOfTheRentDiscount() throws Exception {
    long c = 112100;
    // The customer price and the discount both hang on parent c + 1, which is the id given to the
    // product line below.
    exec("insert into PRICELISTPERCUSTOMER (PRIORITY, CUSTOMER_ID, PRICETYPE) values (1, ?, 2)", c);
    exec("insert into CUSTOMERPRICE (CUSTOMERPRICE_ID, PRICETYPE, PARENT_ID, CUSTOMER_ID, PRICE, STARTDATE) values (?, 2, ?, ?, 10, ?)",
        c + 2, c + 1, c, Date.valueOf("2026-01-01"));
    exec("insert into CUSTOMERDISCOUNT (CUSTOMERDISCOUNT_ID, DISCOUNTTYPE, PARENT_ID, DISCOUNT, STARTDATE) values (?, 2, ?, 10, ?)",
        c + 3, c + 1, Date.valueOf("2026-01-01"));
    InvoiceHeader ih = header(MON, SUN);
    ih.setCustomer(new Customer(c));
    ProductListPerCustomer p = plpc(Date.valueOf("2025-01-01"), null);
    p.setID(c + 1);
    p.setCustomer(new Customer(c));
    HashMap<Date, Double> rentPrices = new HashMap<>();

    ServerTestSupport.inTransaction(() -> {
      HashMap<Date, ArrayList<?>> rentLists = new HashMap<>();
      // The rent price lists are keyed by the week end SUN, and the price is read back under that
      // same key.
      rentLists.put(SUN, bean().getPriceLists(ih));
      bean().constructPricesPerPLPC(null, p, ih, false, bean().getDiscountLists(ih), rentLists, null, rentPrices, new HashMap<>(), false);
      return null;
    });
    // A price of 10 with a 10 % discount gives 10 × (1 − 0.10) = 9.
    assertEquals(9d, rentPrices.get(SUN), 1e-9);
  }

  @Test
  void inactiveProductLineGetsNoRent() {
    // The line ended on 2026-02-01, before the period, and the line that starts 2026-04-01 begins
    // after it, so both throw; an open line from 2025 passes without an exception.
    assertThrows(RuntimeException.class,
        () -> bean().checkIfRentShouldBeCreated(plpc(Date.valueOf("2025-01-01"), Date.valueOf("2026-02-01")), null, header(MON, SUN), false, true));
    assertThrows(RuntimeException.class,
        () -> bean().checkIfRentShouldBeCreated(plpc(Date.valueOf("2026-04-01"), null), null, header(MON, SUN), false, true));
    bean().checkIfRentShouldBeCreated(plpc(Date.valueOf("2025-01-01"), null), null, header(MON, SUN), false, true);
  }
}
