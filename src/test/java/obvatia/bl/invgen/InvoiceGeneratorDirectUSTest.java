package obvatia.bl.invgen;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.ServerMgr;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.session.ModuleLicenceTest;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A direct US invoice run of a route control invoices the delivery note of a visited stop at
 * a customer invoiced directly, with the sales note of the route, and marks the note, the sales note
 * and the route control's invoices as generated, so each is billed once. Started through RemoteBridge.
 */
class InvoiceGeneratorDirectUSTest {

  @Test
  void invoicesVisitedStopOfRouteControl() throws Exception {
    Date day = Date.valueOf("2026-12-01");
    routeControlWithDeliveredStop(9980, day, 5, 3);

    // a sales note of the route, billed on the stop's invoice too
    exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9991, 'CAP', 2)");
    exec("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_ID, BUSINESSUNIT_ID, ROUTE_ID, ORIGIN) values (9992, 9992, 9980, 1, 9981, 6)");
    exec("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, QUANTITYORDERED, QUANTITYFILLED, SALESPRICE, DISCOUNT) "
        + "values (9993, 9992, 9991, 2, 2, 4, 0)");

    InvoiceParametersForDirectDTO param = new InvoiceParametersForDirectDTO();
    param.setInvoiceDate(day);
    IInvGenMgr mgr = ServerTestSupport.remote(IInvGenMgr.class);
    mgr.generateInvoices(InvoiceGeneratorDirectUS.class, List.of(new RouteControl(9982)), param);

    assertEquals(23, number("select sum(IL.AMOUNT) from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IH.DELTOCUSTOMER_LINK_ID = 9980"));
    assertEquals(1, number("select INVOICESTATUS from PACKINGNOTE where PACKINGNOTE_ID = 9989"));
    assertEquals(number("select INVOICEHEADER_ID from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 9980"),
        number("select INVOICEHEADER_ID from WORKORDER where WORKORDER_ID = 9992"));
    assertEquals(3, number("select INVOICESGENSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 9982"));

    // the note and the sales note are invoiced: a second run makes no second invoice
    mgr.generateInvoices(InvoiceGeneratorDirectUS.class, List.of(new RouteControl(9982)), param);
    assertEquals(1, number("select count(*) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 9980"));
  }

  /**
   * A run with the invoices option leaves a route control that already has an invoice of another
   * business unit connected: its stop's delivery note is not invoiced.
   */
  @Test
  void leavesRouteControlWithInvoiceOfAnotherBusinessUnit() throws Exception {
    Date day = Date.valueOf("2026-12-02");
    routeControlWithDeliveredStop(108500, day, 1, 3);
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICEBUSINESSUNIT_ID, ROUTECONTROL_ID) values (108520, 2, 108502)");

    InvoiceParametersForDirectDTO param = new InvoiceParametersForDirectDTO();
    param.setInvoiceDate(day);
    param.setInvoices(true);
    ServerTestSupport.remote(IInvGenMgr.class).generateInvoices(InvoiceGeneratorDirectUS.class, List.of(new RouteControl(108502)), param);

    assertEquals(0, number("select count(*) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 108500"));
    assertEquals(0, number("select INVOICESTATUS from PACKINGNOTE where PACKINGNOTE_ID = 108509"));
  }

  /**
   * The EU route-control run invoices the delivery note of a visited stop with the EU
   * route-control generator and marks the note invoiced.
   */
  @Test
  void euRouteControlRunInvoicesVisitedStop() throws Exception {
    Date day = Date.valueOf("2026-12-08");
    routeControlWithDeliveredStop(9900, day, 6, 2);

    InvoiceParametersForDirectDTO param = new InvoiceParametersForDirectDTO();
    param.setInvoiceDate(day);
    ServerTestSupport.remote(IInvGenMgr.class).generateInvoices(InvoiceGeneratorRouteControlEU.class, List.of(new RouteControl(9902)), param);

    assertEquals(12, number("select sum(IL.AMOUNT) from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IH.DELTOCUSTOMER_LINK_ID = 9900"));
    assertEquals(1, number("select INVOICESTATUS from PACKINGNOTE where PACKINGNOTE_ID = 9909"));
  }

  /**
   * With merchandise buy-out licensed, the route-control run of a buy-out customer bills the garment with a buy-out line
   * due by the invoice date (its product line bought out: return to stock 4) and the non-garments bought out, at their
   * product lines' buy-out price, and marks the buy-out lines billed, so the customer's next route control bills them no more.
   */
  @Test
  void billsTheBuyOutLinesOnce() throws Exception {
    Date day = Date.valueOf("2026-12-15");
    routeControlWithDeliveredStop(36200, day, 1, 2);
    exec("insert into CUSTOMEREXTRAINFO (CUSTOMER_ID, MERCHANDISEBUYOUTCHARGE) values (36200, 'Y')");
    exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (36211, 'JACKET36211', 2)");
    exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, BILLINGMETHOD, DATEACTIVE, ALLOWRETURNTOSTOCK) "
        + "values (36212, 36200, 36211, 1, DATE '2026-01-01', 4)");
    exec("insert into CUSTOMERPRICE (CUSTOMERPRICE_ID, PRICETYPE, PARENT_ID, CUSTOMER_ID, PRICE, STARTDATE) values (36213, 3, 36212, 36200, 40, DATE '2026-01-01')");
    exec("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, NAME) values (36214, 36200, 1, 'Leaver')");
    exec("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (36215, 36214, 1)");
    exec("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID) values (36216, 36215, 36211)");
    exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, BUSINESSUNIT_ID, POOLITEM, WEARERINVENTORY_ID) values (36217, 'J36217', 1, 2, 36216)");
    exec("insert into UNIQUEITEMMBYO (UNIQUEITEMMBYO_ID, UNIQUEITEM_ID, WEARERINVENTORY_ID, STARTDATE, ENDDATE) values (36218, 36217, 36216, DATE '2026-12-10', DATE '2026-12-10')");
    exec("insert into CUSTOMERPRICE (CUSTOMERPRICE_ID, PRICETYPE, PARENT_ID, CUSTOMER_ID, PRICE, STARTDATE) values (36222, 3, 36207, 36200, 5, DATE '2026-01-01')");
    exec("insert into NONGARMENTMBYO (NONGARMENTMBYO_ID, PLPC_ID, QUANTITY, CHARGEAFTERDATE) values (36223, 36207, 2, DATE '2026-12-10')");
    ModuleLicenceTest.grant(ModuleLicenceTest.licence("MERCHANDISEBUYOUTCHARGE", null));
    invoiceStopOnTwoDays(36200, day, Date.valueOf("2026-12-16"), 9);

    assertEquals(1, number("select count(*) from UNIQUEITEMMBYO M, INVOICELINE IL, INVOICEHEADER IH where M.UNIQUEITEMMBYO_ID = 36218 "
        + "and IL.INVOICELINE_ID = M.INVOICELINE_ID and IL.PRODUCT_ID = 36211 and IL.BILLEDQTY = 1 and IL.AMOUNT = 40 "
        + "and IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID and IH.ROUTECONTROL_ID = 36202"));
    assertEquals(1, number("select count(*) from NONGARMENTMBYO M, INVOICELINE IL where M.NONGARMENTMBYO_ID = 36223 "
        + "and IL.INVOICELINE_ID = M.INVOICELINE_ID and IL.PRODUCT_ID = 36206 and IL.BILLEDQTY = 2 and IL.AMOUNT = 10"));
    assertEquals(2, number("select count(*) from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IH.DELTOCUSTOMER_LINK_ID = 36200 and IL.INVOICELINESUBTYPE = 31"));
  }

  /**
   * The US route invoice charges the garments still in circulation of an ended wearer inventory at
   * their loss price (line type 9, a customer charged for losses) and the loss of a pool item of its
   * product line (module LOSSFORPOOL), and credits the open credit of a returned garment on an
   * invoice of its own; the inventory is then loss-charged, the pool loss invoiced and the credit
   * credited, so the customer's stop on the next route control charges and credits none again.
   */
  @Test
  void chargesLossOfEndedInventoryAndCreditsReturnedGarmentOnce() throws Exception {
    Date day = Date.valueOf("2026-12-15");
    routeControlWithDeliveredStop(35600, day, 1, 3);
    exec("update CUSTOMER set CHARGELOSSCHARGE = 1, CHARGELOSSFORPOOLITEMS = 1 where CUSTOMER_ID = 35600");
    exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (35620, 'SHIRT35620', 2)");
    exec("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, PRICEFACTOR) values (35621, 'FM35621', 1)");
    exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, BILLINGMETHOD, DATEACTIVE) "
        + "values (35622, 35600, 35620, 9100, 35621, 1, ?)", Date.valueOf("2026-01-01"));
    exec("insert into CUSTOMERPRICE (CUSTOMERPRICE_ID, PRICETYPE, PARENT_ID, CUSTOMER_ID, PRICE, STARTDATE) values (35623, 3, 35622, 35600, 20, ?)",
        Date.valueOf("2026-01-01"));
    exec("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER) values (35624, 35600, 35624)");
    exec("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (35625, 35624, 1)");
    // two shirts still out of an inventory ended before the day
    exec("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, CIRCINVENTORY, DATEINACTIVE) "
        + "values (35626, 35625, 35620, 9100, 35621, 2, ?)", Date.valueOf("2026-12-01"));
    // a shirt returned after its loss charge: 12.50 to credit
    exec("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (35627, 35625, 35620, 9100, 35621)");
    exec("insert into WEARERINVENTORYCREDIT (WEARERINVENTORYCREDIT_ID, AMOUNT, QUANTITY, RETURNDATE, WEARERINVENTORY_ID) values (35628, 12.5, 1, ?, 35627)", day);
    // a pool shirt lost at the customer's cost centre: 15
    exec("insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (35632, 35600, 'CC')");
    exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (35633, 35620, 9100)");
    exec("insert into UNIQUEITEMLOSS (UNIQUEITEMLOSS_ID, UNIQUEITEM_ID, LOSSDATE, COSTCENTER_ID, LOSSAMOUNT, LOSSSTATUS, PROCESSBUSINESSUNIT_ID) "
        + "values (35634, 35633, ?, 35632, 15, 0, 1)", Date.valueOf("2026-12-10"));
    ModuleLicenceTest.grant(ModuleLicenceTest.licence("LOSSFORPOOL", null));
    invoiceStopOnTwoDays(35600, day, Date.valueOf("2026-12-16"), 9);

    String lines = "select IL.AMOUNT * 100 from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID and IH.DELTOCUSTOMER_LINK_ID = 35600 "
        + "and IL.INVOICELINETYPE_ID = 9 and IL.AMOUNT ";
    assertEquals(4000, number(lines + "> 0 and IL.INVOICELINESUBTYPE <> 37"));
    assertEquals(1500, number(lines + "> 0 and IL.INVOICELINESUBTYPE = 37"));
    assertEquals(-1250, number(lines + "< 0"));
    assertEquals(3, number("select count(*) from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IH.DELTOCUSTOMER_LINK_ID = 35600 and IL.INVOICELINETYPE_ID = 9"));
    assertEquals(2, number("select count(distinct IH.INVOICEHEADER_ID) from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IH.DELTOCUSTOMER_LINK_ID = 35600 and IL.INVOICELINETYPE_ID = 9"));
  }

  /**
   * The US route invoice charges a garment issued to a customer that pays exchange and special size
   * charges, for a reason that carries both, at the customer's exchange charge (line type 12) and at
   * the special size price of its price list (34), with the modules granted; the charges are
   * settled, so the stop on the next route control charges neither again.
   */
  @Test
  void chargesExchangeAndSpecialSizeOfIssuedGarmentOnce() throws Exception {
    Date day = Date.valueOf("2026-12-22");
    routeControlWithDeliveredStop(35650, day, 1, 3);
    exec("insert into CUSTOMEREXTRAINFO (CUSTOMER_ID, CHARGEEXCHANGECHARGE, SPECIALSIZECHARGE) values (35650, 'Y', 'Y')");
    exec("insert into REASONCODE (REASONCODE_ID, CODE, CHARGEEXCHANGECHARGE, SPECIALSIZECHARGE) values (35670, 'EXCH35670', 'Y', 'Y')");
    exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (35671, 'SMOCK35671', 2)");
    exec("insert into ISSUEHISTORY (ISSUEHISTORY_ID, CUSTOMER_ID, ASSIGNDATE, QUANTITY, REASONCODE_ID, PRODUCT_ID, SIZEDEFINITION_ID, PROCESSBUSINESSUNIT_ID, "
        + "EXCHANGECHARGESTATUS, SPECIALSIZECHARGESTATUS) values (35672, 35650, ?, 2, 35670, 35671, 9100, 1, 0, 0)", Date.valueOf("2026-12-20"));
    exec("insert into CUSTOMEREXCHANGECHARGE (CUSTOMEREXCHANGECHARGE_ID, CUSTOMER_ID, PRICE, STARTDATE) values (35673, 35650, 4, ?)", Date.valueOf("2026-01-01"));
    exec("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, USAGE) values (35674, 'SPECIAL35674', 1)");
    exec("insert into PRICELISTPERCUSTOMER (PRIORITY, CUSTOMER_ID, DATEACTIVE, PRICETYPE, GENERALPRICELIST_ID) values (1, 35650, ?, 12, 35674)", Date.valueOf("2026-01-01"));
    exec("insert into GENERALPRICE (GENERALPRICE_ID, GENERALPRICELIST_ID, PRICETYPE, PRODUCT_ID, PRICE, STARTDATE) values (35675, 35674, 12, 35671, 6, ?)",
        Date.valueOf("2026-01-01"));
    ModuleLicenceTest.grant(ModuleLicenceTest.licence("GARMENTEXCHANGECHARGE", null, "ONEOFFSPECIALSIZECHARGE", null));
    invoiceStopOnTwoDays(35650, day, Date.valueOf("2026-12-23"), 12, 34);

    String lines = "select sum(IL.AMOUNT), count(*) from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IH.DELTOCUSTOMER_LINK_ID = 35650 and IL.INVOICELINETYPE_ID = ?";
    assertEquals(8, number(lines, 12));
    assertEquals(12, number(lines, 34));
    assertEquals(1, number(lines.replace("sum(IL.AMOUNT), ", ""), 12));
    assertEquals(1, number(lines.replace("sum(IL.AMOUNT), ", ""), 34));
    assertEquals(11, number("select EXCHANGECHARGESTATUS * 10 + SPECIALSIZECHARGESTATUS from ISSUEHISTORY where ISSUEHISTORY_ID = 35672"));
  }

  /**
   * An issued garment without a reason code does not stop the US route invoice: its exchange and
   * special size charges are settled like any other and the stop's delivery note is invoiced.
   */
  @Test
  void chargesIssuedGarmentWithoutReasonCode() throws Exception {
    Date day = Date.valueOf("2026-12-22");
    routeControlWithDeliveredStop(95960, day, 1, 3);
    exec("insert into CUSTOMEREXTRAINFO (CUSTOMER_ID, CHARGEEXCHANGECHARGE, SPECIALSIZECHARGE) values (95960, 'Y', 'Y')");
    exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (95941, 'SMOCK95941', 2)");
    exec("insert into ISSUEHISTORY (ISSUEHISTORY_ID, CUSTOMER_ID, ASSIGNDATE, QUANTITY, PRODUCT_ID, SIZEDEFINITION_ID, PROCESSBUSINESSUNIT_ID, "
        + "EXCHANGECHARGESTATUS, SPECIALSIZECHARGESTATUS) values (95942, 95960, ?, 2, 95941, 9100, 1, 0, 0)", Date.valueOf("2026-12-20"));
    exec("insert into CUSTOMEREXCHANGECHARGE (CUSTOMEREXCHANGECHARGE_ID, CUSTOMER_ID, PRICE, STARTDATE) values (95943, 95960, 4, ?)", Date.valueOf("2026-01-01"));
    ModuleLicenceTest.grant(ModuleLicenceTest.licence("GARMENTEXCHANGECHARGE", null, "ONEOFFSPECIALSIZECHARGE", null));
    invoiceStopOnTwoDays(95960, day, Date.valueOf("2026-12-23"), 12, 34);

    assertEquals(1, number("select INVOICESTATUS from PACKINGNOTE where PACKINGNOTE_ID = 95969"));
    assertEquals(8, number("select sum(IL.AMOUNT) from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IH.DELTOCUSTOMER_LINK_ID = 95960 and IL.INVOICELINETYPE_ID = 12"));
  }

  /**
   * Runs the route control of the day of customer b's stop, then the one of the next day (ids b + 30,
   * b + 31) with the customer's stop, with the invoice line types given (id = type) defined; the line
   * types and the licence are taken back after.
   */
  private static void invoiceStopOnTwoDays(long b, Date day, Date nextDay, int... lineTypes) throws Exception {
    exec("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, ROUTE_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, INVOICESGENSTATUS, PACKINGSTATUS) values (?, 1, ?, ?, ?, 0, 4)",
        b + 30, b + 1, nextDay, nextDay);
    exec("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, ROUTESTOP_ID, STOPNUMBER, STATUS) values (?, ?, ?, ?, 1, 1)", b + 31, b + 30, b, b + 3);
    IInvGenMgr mgr = ServerTestSupport.remote(IInvGenMgr.class);
    try {
      for (int type : lineTypes) {
        exec("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, FACTORYDESCRIPTION, TAXTYPE, INCLUDEINMINIMUMCALC) values (?, ?, 'Charge', 1, 1)", type, type);
      }
      InvoiceParametersForDirectDTO param = new InvoiceParametersForDirectDTO();
      param.setInvoiceDate(day);
      mgr.generateInvoices(InvoiceGeneratorDirectUS.class, List.of(new RouteControl(b + 2)), param);
      param.setInvoiceDate(nextDay);
      mgr.generateInvoices(InvoiceGeneratorDirectUS.class, List.of(new RouteControl(b + 30)), param);
    } finally {
      ServerMgr.getInstance().checkLicense();
      for (int type : lineTypes) {
        exec("delete from INVOICELINETYPE where INVOICELINETYPE_ID = ?", type);
      }
    }
  }

  /**
   * A customer invoiced directly (ids b .. b + 10) with a visited stop on a route control of the
   * day, whose delivery note delivered quantity pieces of a product at price.
   */
  private static void routeControlWithDeliveredStop(long b, Date day, int quantity, double price) throws Exception {
    exec("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, EXCHANGERATE, INVOICEAMOUNTDECIMALS) values (?, 'USD', 2, 1, 2)", b + 5);
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, CURRENCY_ID, INVOICEFREQUENCY_ID, DEFAULTINVOICEBUSINESSUNIT_ID) "
        + "values (?, ?, 'Route customer', ?, 'Y', ?, 0, 1)", b, b, b, b + 5);
    exec("insert into CUSTOMERBILLINGINFO (CUSTOMERBILLINGINFO_ID, CUSTOMER_ID) values (?, ?)", b, b);
    exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER, DESCRIPTION) values (?, 1, ?, 'South')", b + 1, b % 1000);
    exec("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, ROUTE_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, INVOICESGENSTATUS, PACKINGSTATUS) values (?, 1, ?, ?, ?, 0, 4)",
        b + 2, b + 1, day, day);
    exec("insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, STOPNUMBER, ACTIVEDATE) values (?, ?, ?, 1, ?)", b + 3, b + 1, b, Date.valueOf("2026-01-01"));
    exec("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, ROUTESTOP_ID, STOPNUMBER, STATUS) values (?, ?, ?, ?, 1, 1)", b + 4, b + 2, b, b + 3);
    exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (?, ?, 1)", b + 6, "TOWEL" + b);
    exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, BILLINGMETHOD, DATEACTIVE) values (?, ?, ?, 1, ?)",
        b + 7, b, b + 6, Date.valueOf("2026-01-01"));
    exec("insert into CUSTOMERPRICE (CUSTOMERPRICE_ID, PRICETYPE, PARENT_ID, CUSTOMER_ID, PRICE, STARTDATE) values (?, 1, ?, ?, ?, ?)", b + 8, b + 7, b, price,
        Date.valueOf("2026-01-01"));
    exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, STATUS_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, ROUTECONTROL_ID, PRICESCALCULATED, "
        + "DELIVERYDATE, INVOICESTATUS) values (?, ?, ?, 3, 1, 1, ?, 'Y', ?, 0)", b + 9, 90000 + b, b, b + 2, day);
    exec("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, DELIVEREDAMOUNT) values (?, ?, ?, ?)", b + 10, b + 9, b + 6, quantity);
  }
}
