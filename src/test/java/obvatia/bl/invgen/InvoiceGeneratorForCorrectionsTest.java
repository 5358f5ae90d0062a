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

  @Test
  void correctsInAdvanceInvoiceOnce() throws Exception {
    // The date lies before every period in this test, so the product list, the standard delivery
    // line and the rent price are all in force for the corrected weeks.
    Date active = Date.valueOf("2026-01-05");
    exec("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, EXCHANGERATE, INVOICEAMOUNTDECIMALS) values (7750, 'EUR', 2, 1, 2)");
    exec("insert into INVOICEFREQUENCY (INVOICEFREQUENCY_ID, FACTORYDESCRIPTION, INVOICEFREQUENCYNUMBER) values (7751, 'Four weeks', 4)");
    // a customer without inactive date (CustomerInvoiceGeneratorForCorrections.java:228 ends the standard deliveries at an
    // inactive date only when one is set)
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, CURRENCY_ID, INVOICEFREQUENCY_ID, "
        + "DEFAULTBUSINESSUNIT_ID, DEFAULTINVOICEBUSINESSUNIT_ID) values (7752, 7752, 'Advance customer', 7752, 'Y', 7750, 7751, 1, 1)");
    exec("insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (7753, 7752, 'CC7753')");
    exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (7754, 7752, 1)");
    exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (7755, 7754, 1)");
    // a linen article (type of merchandise 1) rented on standard deliveries (billing method 1)
    exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (7756, 'P7756', 1)");
    exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (7757, 'S7757')");
    exec("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (7758, 'F7758')");
    exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DATEACTIVE, "
        + "BILLINGMETHOD) values (7759, 7752, 7756, 7757, 7758, ?, 1)", active);
    exec("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) "
        + "values (7760, 7755, 7756, 7757, 7758)");
    // Twelve a week over the four billed weeks is 48 pieces. That is 8 more than the 40 billed,
    // and 8 × 5.00 gives the 40.00 the last assertion expects.
    exec("insert into STANDARDDELIVERYLINE (STANDARDDELIVERYLINE_ID, PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DATEACTIVE, "
        + "FIXEDRENTQUANTITY, QTYFREEOFCHARGE) values (7761, 7760, 7759, ?, 12, 0)", active);
    exec("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, USAGE) values (7762, 'GPL77', 1)");
    exec("insert into PRICELISTPERCUSTOMER (CUSTOMER_ID, PRICETYPE, PRIORITY, GENERALPRICELIST_ID) values (7752, 2, 1, 7762)");
    // Rent price 5.0 from the active date; it is the price at which the difference is billed.
    exec("insert into GENERALPRICE (GENERALPRICE_ID, GENERALPRICELIST_ID, PRICETYPE, PRODUCT_ID, PRICE, STARTDATE) values (7763, 7762, 2, 7756, 5.0, ?)", active);
    // the finalised invoice of October that billed November (weeks 45-48) in advance
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, STARTDATE, ENDDATE, DOCUMENTTYPE, INVOICETYPE, STATUS_ID, "
        + "DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, INVOICEBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, CURRENCY_ID, CREDITED, PAYTHISAMOUNT, "
        + "NEXTPERIODSTARTDATE, NEXTPERIODENDDATE, NEXTPERIODSTARTWEEK, NEXTPERIODENDWEEK, NEXTPERIODNOWEEKS) "
        + "values (7764, 7764, ?, ?, ?, 1, 1, 7002, 7752, 7752, 1, 7751, 7750, 0, 200, ?, ?, 45, 48, 4)", Date.valueOf("2026-10-30"),
        Date.valueOf("2026-10-05"), Date.valueOf("2026-11-01"), Date.valueOf("2026-11-02"), Date.valueOf("2026-11-29"));
    // The billed line is 40 pieces × 5 = 200, the same as the header's PAYTHISAMOUNT. The
    // corrections run compares this line against what the standard delivery rents.
    exec("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, LINEKIND, INVOICELINETYPE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
        + "BILLEDQTY, PRICE, AMOUNT) values (7765, 7764, 1, 'P', 1, 7756, 7757, 7758, 40, 5, 200)");

    InvoiceParametersForPeriodicalInvoiceDTO param = new InvoiceParametersForPeriodicalInvoiceDTO();
    param.setInvoiceDate(Date.valueOf("2026-12-01"));
    param.setInvoiceFrequency(new InvoiceFrequency(7751));
    param.setCorectionsOnly(true);
    param.setGenerateCreditInvoice(true);
    // Two runs on purpose: the second must find the correction already made. If it added one
    // again, the count would be 2 and the sum 80.
    for (int run = 0; run < 2; run++) {
      ServerTestSupport.remote(IInvGenMgr.class).generateInvoices(InvoiceGeneratorForCorrections.class, List.of(new Customer(7752)), param);
    }

    // The correction covers exactly the next period stored on the finalised invoice, 2026-11-02 to
    // 2026-11-29. That is 28 days, weeks 45-48.
    assertEquals(1, number("select count(*) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 7752 and INVOICETYPE = 6 and STARTDATE = ? and ENDDATE = ?",
        Date.valueOf("2026-11-02"), Date.valueOf("2026-11-29")));
    // The sum runs over every type 6 line of the customer, so it also proves the second run added
    // no lines to the first correction.
    assertEquals(40, number("select sum(IL.AMOUNT) from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IH.DELTOCUSTOMER_LINK_ID = 7752 and IH.INVOICETYPE = 6"));
  }
}
