/*
 * Seeds client invoices with excess-amount lines and runs the client-excess generator through the
 * remote invoice manager. It then checks the customer's invoice, its tax line and the marks on the
 * client lines. The first test runs the generator twice for one customer and expects one
 * frequency-200 invoice whose lines sum to the negated client amounts, so the invoiced flag must
 * stop the repeat. The second gives the customer a currency and a tax group to check the tax
 * rounding. The third calls the per-customer generator directly for a customer without client
 * invoices and expects an unsaved header and no rows.
 */
package obvatia.bl.invgen;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorClientExcess;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The excess amounts of a customer's client invoices (lines above the cap, not yet invoiced)
 * are charged to the customer on one invoice (frequency 200), a credit line per client, and the
 * client lines are marked invoiced, so a second run makes no second invoice.
 */
class InvoiceGeneratorClientExcessAmountsTest {

  @Test
  void invoicesExcessAmountsOfClients() throws Exception {
    // Line type 29 is inserted outright here. The later tests insert it only when no type 29
    // exists yet, so any test order works.
    exec("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, FACTORYDESCRIPTION, TAXTYPE, INCLUDEINMINIMUMCALC) "
        + "values (29, 29, 'Capped excess amount', 1, 0)");
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, COUNTRY_ID) values (9940, 9940, 'Care home', 9940, 'Y', 1)");
    exec("insert into CLIENT (CLIENT_ID, CLIENTNUMBER, CUSTOMER_ID, NAME) values (9941, 41, 9940, 'Resident')");
    // The first client invoice names 9940 only as its delivery customer, with 15 to pay.
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, STARTDATE, ENDDATE, DOCUMENTTYPE, INVOICETYPE, "
        + "DELTOCUSTOMER_LINK_ID, CLIENT_ID, INVOICEBUSINESSUNIT_ID, PAYTHISAMOUNT) values (9942, 942, ?, ?, ?, 1, 1, 9940, 9941, 1, 15)",
        Date.valueOf("2026-11-30"), Date.valueOf("2026-11-01"), Date.valueOf("2026-11-30"));
    // EXCESSAMOUNT 1 marks this line, worth 15, as an excess amount still to be charged.
    exec("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, AMOUNT, EXCESSAMOUNT) values (9943, 9942, 1, 15, 1)");
    // a second client's invoice (the customer is its debtor)
    exec("insert into CLIENT (CLIENT_ID, CLIENTNUMBER, CUSTOMER_ID, NAME) values (9944, 44, 9940, 'Neighbour')");
    // The second client invoice also has 9940 as its bill-to customer, with 5 to pay.
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, STARTDATE, ENDDATE, DOCUMENTTYPE, INVOICETYPE, "
        + "DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, CLIENT_ID, INVOICEBUSINESSUNIT_ID, PAYTHISAMOUNT) values (9945, 945, ?, ?, ?, 1, 1, 9940, 9940, "
        + "9944, 1, 5)", Date.valueOf("2026-11-30"), Date.valueOf("2026-11-01"), Date.valueOf("2026-11-30"));
    exec("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, AMOUNT, EXCESSAMOUNT) values (9946, 9945, 1, 5, 1)");

    InvoiceParametersForGlobalUseDTO param = new InvoiceParametersForGlobalUseDTO();
    param.setInvoiceDate(Date.valueOf("2026-12-01"));
    // the client names the customer by its id; the run loads it (country for the tax group)
    ServerTestSupport.remote(IInvGenMgr.class).generateInvoices(InvoiceGeneratorClientExcessAmounts.class, List.of(new Customer(9940)), param);
    // The identical second run must add nothing, or the counts below would double.
    ServerTestSupport.remote(IInvGenMgr.class).generateInvoices(InvoiceGeneratorClientExcessAmounts.class, List.of(new Customer(9940)), param);

    // Each client line is credited at its own amount: -15 + -5 = -20 on the frequency-200 invoice.
    assertEquals(-20, number("select sum(IL.AMOUNT) from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IH.INVOICEFREQUENCY_ID = 200 and IH.DELTOCUSTOMER_LINK_ID = 9940"));
    // Both client lines carry EXCESSAMOUNTINVOICED 1 after the runs.
    assertEquals(2, number("select count(*) from INVOICELINE where INVOICELINE_ID in (9943, 9946) and EXCESSAMOUNTINVOICED = 1"));
    // A single frequency-200 header shows the second run made no invoice.
    assertEquals(1, number("select count(*) from INVOICEHEADER where INVOICEFREQUENCY_ID = 200 and DELTOCUSTOMER_LINK_ID = 9940"));
  }

  /**
   * The tax line of the run is rounded to the invoice amount decimals of the customer's currency:
   * 10 % of the credit of 8.40 is -0.84, not -1.
   */
  @Test
  void taxLineKeepsTheCurrencyDecimals() throws Exception {
    // The insert-select keeps an existing type 29 in place, so this test does not clash with the
    // first.
    exec("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, FACTORYDESCRIPTION, TAXTYPE, INCLUDEINMINIMUMCALC) "
        + "select 35106, 29, 'Capped excess amount', 1, 0 from DUAL where not exists (select 1 from INVOICELINETYPE where TYPE = 29)");
    // INVOICEAMOUNTDECIMALS 2 is the rounding the tax line is held to.
    exec("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, EXCHANGERATE, INVOICEAMOUNTDECIMALS) values (35100, 'EUR', 2, 1, 2)");
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, COUNTRY_ID, CURRENCY_ID) "
        + "values (35101, 35101, 'Taxed care home', 35101, 'Y', 1, 35100)");
    // The code T351 matches the client invoice's ACCOUNTINGSTRING, and 10 is the rate applied to
    // the credit.
    exec("insert into TAXGROUP (TAXGROUP_ID, CODE, COUNTRY_ID, TAXRATE) values (35102, 'T351', 1, 10)");
    exec("insert into CLIENT (CLIENT_ID, CLIENTNUMBER, CUSTOMER_ID, NAME) values (35103, 351, 35101, 'Resident')");
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, STARTDATE, ENDDATE, DOCUMENTTYPE, INVOICETYPE, "
        + "DELTOCUSTOMER_LINK_ID, CLIENT_ID, INVOICEBUSINESSUNIT_ID, PAYTHISAMOUNT, ACCOUNTINGSTRING) values (35104, 35104, ?, ?, ?, 1, 1, 35101, "
        + "35103, 1, 8.4, 'T351')", Date.valueOf("2026-11-30"), Date.valueOf("2026-11-01"), Date.valueOf("2026-11-30"));
    exec("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, AMOUNT, EXCESSAMOUNT) values (35105, 35104, 1, 8.4, 1)");

    InvoiceParametersForGlobalUseDTO param = new InvoiceParametersForGlobalUseDTO();
    param.setInvoiceDate(Date.valueOf("2026-12-01"));
    ServerTestSupport.remote(IInvGenMgr.class).generateInvoices(InvoiceGeneratorClientExcessAmounts.class, List.of(new Customer(35101)), param);

    // Scaling by 100 makes an integer to compare: a 10 % tax on the -8.40 credit is -0.84, or -84,
    // while rounding to whole units would give -100. The type 18 line is the tax line checked
    // here.
    assertEquals(-84, number("select IL.AMOUNT * 100 from INVOICELINE IL, INVOICEHEADER IH, INVOICELINETYPE T "
        + "where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID and T.INVOICELINETYPE_ID = IL.INVOICELINETYPE_ID and T.TYPE = 18 "
        + "and IH.INVOICEFREQUENCY_ID = 200 and IH.DELTOCUSTOMER_LINK_ID = 35101"));
  }

  /**
   * A customer of the run without open excess amounts (the run's map has no list for it) gets no
   * invoice, and its generation does not fail on the missing list.
   */
  @Test
  void customerWithoutExcessAmountsGetsNoInvoice() throws Exception {
    exec("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, FACTORYDESCRIPTION, TAXTYPE, INCLUDEINMINIMUMCALC) "
        + "select 111000, 29, 'Capped excess amount', 1, 0 from DUAL where not exists (select 1 from INVOICELINETYPE where TYPE = 29)");
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, COUNTRY_ID) values (111001, 111001, 'No excess', 111001, 'Y', 1)");
    InvoiceParametersForGlobalUseDTO param = new InvoiceParametersForGlobalUseDTO();
    param.setInvoiceDate(Date.valueOf("2026-12-01"));

    // The manager is bypassed here so that the header doGenerate returns can be inspected. The
    // customer is loaded, the generator gets the global parameters, and the customer parameters
    // carry the customer and invoice type 7.
    InvoiceHeader ih = ServerTestSupport.inTransaction(() -> {
      Customer customer = new Customer(111001);
      ServerTestSupport.bean(IPDCustomer.class).loadInfo(customer);
      CustomerInvoiceGeneratorClientExcess cig = ServerTestSupport.bean(CustomerInvoiceGeneratorClientExcess.class);
      cig.setGlobalParam(param);
      InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
      custParams.setCustomer(customer);
      custParams.setInvoiceType(7);
      return cig.doGenerate(customer, new InvoiceEntities(), custParams);
    });

    // A header ID of 0, together with no stored header in the next assertion, shows that nothing
    // was saved and that the missing list did not end the call with an exception.
    assertEquals(0, ih.getID());
    assertEquals(0, number("select count(*) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 111001"));
  }
}
