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
 * IG3: a direct US invoice run of a route control invoices the delivery note of a visited stop at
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
   * IG9: the EU route-control run invoices the delivery note of a visited stop with the EU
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
    // the customer's route control of the next day
    exec("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, ROUTE_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, INVOICESGENSTATUS, PACKINGSTATUS) values (36219, 1, 36201, ?, ?, 0, 4)",
        Date.valueOf("2026-12-16"), Date.valueOf("2026-12-16"));
    exec("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, ROUTESTOP_ID, STOPNUMBER, STATUS) values (36220, 36219, 36200, 36203, 1, 1)");
    exec("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, FACTORYDESCRIPTION, TAXTYPE, INCLUDEINMINIMUMCALC) values (36221, 9, 'Loss and buy-out', 1, 1)");
    ModuleLicenceTest.grant(ModuleLicenceTest.licence("MERCHANDISEBUYOUTCHARGE", null));
    try {
      IInvGenMgr mgr = ServerTestSupport.remote(IInvGenMgr.class);
      InvoiceParametersForDirectDTO param = new InvoiceParametersForDirectDTO();
      param.setInvoiceDate(day);
      mgr.generateInvoices(InvoiceGeneratorDirectUS.class, List.of(new RouteControl(36202)), param);
      param.setInvoiceDate(Date.valueOf("2026-12-16"));
      mgr.generateInvoices(InvoiceGeneratorDirectUS.class, List.of(new RouteControl(36219)), param);
    } finally {
      exec("delete from INVOICELINETYPE where INVOICELINETYPE_ID = 36221");
      ServerMgr.getInstance().checkLicense();
    }

    assertEquals(1, number("select count(*) from UNIQUEITEMMBYO M, INVOICELINE IL, INVOICEHEADER IH where M.UNIQUEITEMMBYO_ID = 36218 "
        + "and IL.INVOICELINE_ID = M.INVOICELINE_ID and IL.PRODUCT_ID = 36211 and IL.BILLEDQTY = 1 and IL.AMOUNT = 40 "
        + "and IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID and IH.ROUTECONTROL_ID = 36202"));
    assertEquals(1, number("select count(*) from NONGARMENTMBYO M, INVOICELINE IL where M.NONGARMENTMBYO_ID = 36223 "
        + "and IL.INVOICELINE_ID = M.INVOICELINE_ID and IL.PRODUCT_ID = 36206 and IL.BILLEDQTY = 2 and IL.AMOUNT = 10"));
    assertEquals(2, number("select count(*) from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IH.DELTOCUSTOMER_LINK_ID = 36200 and IL.INVOICELINESUBTYPE = 31"));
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
