package obvatia.bl.invgen;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.billing.RouteControl;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * IG3: a direct US invoice run of a route control invoices the delivery note of a visited stop at
 * a customer invoiced directly, and marks the route control's invoices as generated.
 */
class InvoiceGeneratorDirectUSTest {

  @Test
  void invoicesVisitedStopOfRouteControl() throws Exception {
    Date day = Date.valueOf("2026-12-01");
    exec("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, EXCHANGERATE, INVOICEAMOUNTDECIMALS) values (9985, 'USD', 2, 1, 2)");
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, CURRENCY_ID, INVOICEFREQUENCY_ID, DEFAULTINVOICEBUSINESSUNIT_ID) "
        + "values (9980, 9980, 'Route customer', 9980, 'Y', 9985, 0, 1)");
    exec("insert into CUSTOMERBILLINGINFO (CUSTOMERBILLINGINFO_ID, CUSTOMER_ID) values (9980, 9980)");
    exec("insert into ROUTE (ROUTE_ID, PLANT_ID, ROUTENUMBER, DESCRIPTION) values (9981, 1, 81, 'South')");
    exec("insert into ROUTECONTROL (ROUTECONTROL_ID, PLANT_ID, ROUTE_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, INVOICESGENSTATUS, PACKINGSTATUS) values (9982, 1, 9981, ?, ?, 0, 4)", day, day);
    exec("insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, CUSTOMER_ID, STOPNUMBER, ACTIVEDATE) values (9983, 9981, 9980, 1, ?)", Date.valueOf("2026-01-01"));
    exec("insert into STOP (STOP_ID, ROUTECONTROL_ID, CUSTOMER_LINK_ID, ROUTESTOP_ID, STOPNUMBER, STATUS) values (9984, 9982, 9980, 9983, 1, 1)");
    exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9986, 'TOWEL', 1)");
    exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, BILLINGMETHOD, DATEACTIVE) values (9987, 9980, 9986, 1, ?)",
        Date.valueOf("2026-01-01"));
    exec("insert into CUSTOMERPRICE (CUSTOMERPRICE_ID, PRICETYPE, PARENT_ID, CUSTOMER_ID, PRICE, STARTDATE) values (9988, 1, 9987, 9980, 3, ?)", Date.valueOf("2026-01-01"));
    exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, STATUS_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, ROUTECONTROL_ID, PRICESCALCULATED, "
        + "DELIVERYDATE, INVOICESTATUS) values (9989, 99089, 9980, 3, 1, 1, 9982, 'Y', ?, 0)", day);
    exec("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, DELIVEREDAMOUNT) values (9990, 9989, 9986, 5)");

    ServerTestSupport.inTransaction(() -> {
      obvatia.bl.session.AppServer.getCurrentSession().getCurrentBusinessUnit().setID(1); // the run invoices for the session BU
      RouteControl rc = new RouteControl(9982);
      InvoiceParametersForDirectDTO param = new InvoiceParametersForDirectDTO();
      param.setInvoiceDate(day);
      return ServerTestSupport.bean(InvoiceService.class).generateInvoices(InvoiceGeneratorDirectUS.class, List.of(rc), param);
    });

    assertEquals(15, number("select sum(IL.AMOUNT) from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IH.DELTOCUSTOMER_LINK_ID = 9980"));
    assertEquals(1, number("select INVOICESTATUS from PACKINGNOTE where PACKINGNOTE_ID = 9989"));
    assertEquals(3, number("select INVOICESGENSTATUS from ROUTECONTROL where ROUTECONTROL_ID = 9982"));
  }
}
