package obvatia.bl.invgen;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Customer;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The corrections run, as the client starts it through InvGenMgr: a customer's finalised invoice billed 10 a week of
 * a linen article in advance for four weeks (40 pieces); its standard delivery now rents 12 a week,
 * so the corrections run makes one correction invoice (type 6) of the 8 pieces more at the rent
 * price 5.00 (40.00) for the corrected period; a second run makes none.
 */
class InvoiceGeneratorForCorrectionsTest {

  /**
   * A customer (id + 2) renting 12 a week of a linen article on its standard delivery, and its finalised
   * invoice (id + 14) of October that billed 10 a week of November (weeks 45-48, 40 pieces) in advance;
   * the other ids of the data are id to id + 15.
   */
  private static void advanceInvoice(int id) throws Exception {
    Date active = Date.valueOf("2026-01-05");
    exec("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, EXCHANGERATE, INVOICEAMOUNTDECIMALS) values (" + id + ", 'EUR', 2, 1, 2)");
    exec("insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, FACTORYDESCRIPTION, INVOICEFREQUENCYNUMBER) values (" + (id + 1) + ", 'Four weeks', 4)");
    // a customer without inactive date (CustomerInvoiceGeneratorForCorrections.java:228 ends the standard deliveries at an
    // inactive date only when one is set)
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, CURRENCY_ID, INVOICEFREQUENCY_ID, "
        + "DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID) values (" + (id + 2) + ", " + (id + 2) + ", 'Advance customer', " + (id + 2) + ", 'Y', " + id + ", " + (id + 1) + ", 1, 1)");
    exec("insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (" + (id + 3) + ", " + (id + 2) + ", 'CC" + (id + 3) + "')");
    exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (" + (id + 4) + ", " + (id + 2) + ", 1)");
    exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (" + (id + 5) + ", " + (id + 4) + ", 1)");
    // a linen article (type of merchandise 1) rented on standard deliveries (billing method 1)
    exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (" + (id + 6) + ", 'P" + (id + 6) + "', 1)");
    exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (" + (id + 7) + ", 'S" + (id + 7) + "')");
    exec("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (" + (id + 8) + ", 'F" + (id + 8) + "')");
    exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, "
        + "BILLINGMETHOD) values (" + (id + 9) + ", " + (id + 2) + ", " + (id + 6) + ", " + (id + 7) + ", " + (id + 8) + ", ?, 1)", active);
    exec("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) "
        + "values (" + (id + 10) + ", " + (id + 5) + ", " + (id + 6) + ", " + (id + 7) + ", " + (id + 8) + ")");
    exec("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DATEACTIVE, "
        + "FIXEDRENTQUANTITY, QTYFREEOFCHARGE) values (" + (id + 11) + ", " + (id + 10) + ", " + (id + 9) + ", ?, 12, 0)", active);
    exec("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, USAGE) values (" + (id + 12) + ", 'GPL" + id + "', 1)");
    exec("insert into PRICELISTPERCUSTOMER (CUSTOMER_ID, PRICETYPE, PRIORITY, GENERALPRICELIST_ID) values (" + (id + 2) + ", 2, 1, " + (id + 12) + ")");
    exec("insert into GENERALPRICE (GENERALPRICE_ID, GENERALPRICELIST_ID, PRICETYPE, PRODUCT_ID, PRICE, STARTDATE) values (" + (id + 13) + ", " + (id + 12) + ", 2, " + (id + 6) + ", 5.0, ?)", active);
    // the finalised invoice of October that billed November (weeks 45-48) in advance
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, STARTDATE, ENDDATE, DOCUMENTTYPE, INVOICETYPE, STATUS_ID, "
        + "DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, INVOICEBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, CURRENCY_ID, CREDITED, PAYTHISAMOUNT, "
        + "NEXTPERIODSTARTDATE, NEXTPERIODENDDATE, NEXTPERIODSTARTWEEK, NEXTPERIODENDWEEK, NEXTPERIODNOWEEKS) "
        + "values (" + (id + 14) + ", " + (id + 14) + ", ?, ?, ?, 1, 1, 7002, " + (id + 2) + ", " + (id + 2) + ", 1, " + (id + 1) + ", " + id + ", 0, 200, ?, ?, 45, 48, 4)", Date.valueOf("2026-10-30"),
        Date.valueOf("2026-10-05"), Date.valueOf("2026-11-01"), Date.valueOf("2026-11-02"), Date.valueOf("2026-11-29"));
    exec("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, LINEKIND, INVOICELINETYPE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
        + "BILLEDQTY, PRICE, AMOUNT) values (" + (id + 15) + ", " + (id + 14) + ", 1, 'P', 1, " + (id + 6) + ", " + (id + 7) + ", " + (id + 8) + ", 40, 5, 200)");
  }

  @Test
  void correctsInAdvanceInvoiceOnce() throws Exception {
    advanceInvoice(7750);

    InvoiceParametersForPeriodicalInvoiceDTO param = new InvoiceParametersForPeriodicalInvoiceDTO();
    param.setInvoiceDate(Date.valueOf("2026-12-01"));
    param.setInvoiceFrequency(new InvoiceFrequency(7751));
    param.setCorectionsOnly(true);
    param.setGenerateCreditInvoice(true);
    for (int run = 0; run < 2; run++) {
      ServerTestSupport.remote(IInvGenMgr.class).generateInvoices(InvoiceGeneratorForCorrections.class, List.of(new Customer(7752)), param);
    }

    assertEquals(1, number("select count(*) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 7752 and INVOICETYPE = 6 and STARTDATE = ? and ENDDATE = ?",
        Date.valueOf("2026-11-02"), Date.valueOf("2026-11-29")));
    assertEquals(40, number("select sum(IL.AMOUNT) from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IH.DELTOCUSTOMER_LINK_ID = 7752 and IH.INVOICETYPE = 6"));
  }

  /**
   * A corrections run from a date after the in-advance period of the customer's last invoice has
   * nothing left to correct: it makes no correction invoice; a run from a date within the period
   * makes one.
   */
  @Test
  void skipsInAdvancePeriodEndedBeforeTheFromDate() throws Exception {
    advanceInvoice(111000);
    InvoiceParametersForPeriodicalInvoiceDTO param = new InvoiceParametersForPeriodicalInvoiceDTO();
    param.setInvoiceDate(Date.valueOf("2026-12-01"));
    param.setInvoiceFrequency(new InvoiceFrequency(111001));
    param.setCorectionsOnly(true);
    param.setGenerateCreditInvoice(true);
    String corrections = "select count(*) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 111002 and INVOICETYPE = 6";

    param.setFromDate(Date.valueOf("2026-12-01"));
    ServerTestSupport.remote(IInvGenMgr.class).generateInvoices(InvoiceGeneratorForCorrections.class, List.of(new Customer(111002)), param);
    assertEquals(0, number(corrections));

    param.setFromDate(Date.valueOf("2026-11-16"));
    ServerTestSupport.remote(IInvGenMgr.class).generateInvoices(InvoiceGeneratorForCorrections.class, List.of(new Customer(111002)), param);
    assertEquals(1, number(corrections));
  }
}
