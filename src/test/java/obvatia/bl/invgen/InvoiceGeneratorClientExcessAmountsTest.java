package obvatia.bl.invgen;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Customer;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * IG5: the excess amounts of a customer's client invoices (lines above the cap, not yet invoiced)
 * are charged to the customer on one invoice (frequency 200), a credit line per client, and the
 * client lines are marked invoiced, so a second run makes no second invoice.
 */
class InvoiceGeneratorClientExcessAmountsTest {

  @Test
  void invoicesExcessAmountsOfClients() throws Exception {
    exec("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, FACTORYDESCRIPTION, TAXTYPE, INCLUDEINMINIMUMCALC) "
        + "values (29, 29, 'Capped excess amount', 1, 0)");
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, COUNTRY_ID) values (9940, 9940, 'Care home', 9940, 'Y', 1)");
    exec("insert into CLIENT (CLIENT_ID, CLIENTNUMBER, CUSTOMER_ID, NAME) values (9941, 41, 9940, 'Resident')");
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, STARTDATE, ENDDATE, DOCUMENTTYPE, INVOICETYPE, "
        + "DELTOCUSTOMER_LINK_ID, CLIENT_ID, INVOICEBUSINESSUNIT_ID, PAYTHISAMOUNT) values (9942, 942, ?, ?, ?, 1, 1, 9940, 9941, 1, 15)",
        Date.valueOf("2026-11-30"), Date.valueOf("2026-11-01"), Date.valueOf("2026-11-30"));
    exec("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, AMOUNT, EXCESSAMOUNT) values (9943, 9942, 1, 15, 1)");
    // a second client's invoice (the customer is its debtor)
    exec("insert into CLIENT (CLIENT_ID, CLIENTNUMBER, CUSTOMER_ID, NAME) values (9944, 44, 9940, 'Neighbour')");
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, STARTDATE, ENDDATE, DOCUMENTTYPE, INVOICETYPE, "
        + "DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, CLIENT_ID, INVOICEBUSINESSUNIT_ID, PAYTHISAMOUNT) values (9945, 945, ?, ?, ?, 1, 1, 9940, 9940, "
        + "9944, 1, 5)", Date.valueOf("2026-11-30"), Date.valueOf("2026-11-01"), Date.valueOf("2026-11-30"));
    exec("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, AMOUNT, EXCESSAMOUNT) values (9946, 9945, 1, 5, 1)");

    InvoiceParametersForGlobalUseDTO param = new InvoiceParametersForGlobalUseDTO();
    param.setInvoiceDate(Date.valueOf("2026-12-01"));
    // the client names the customer by its id; the run loads it (country for the tax group)
    ServerTestSupport.remote(IInvGenMgr.class).generateInvoices(InvoiceGeneratorClientExcessAmounts.class, List.of(new Customer(9940)), param);
    ServerTestSupport.remote(IInvGenMgr.class).generateInvoices(InvoiceGeneratorClientExcessAmounts.class, List.of(new Customer(9940)), param);

    assertEquals(-20, number("select sum(IL.AMOUNT) from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IH.INVOICEFREQUENCY_ID = 200 and IH.DELTOCUSTOMER_LINK_ID = 9940"));
    assertEquals(2, number("select count(*) from INVOICELINE where INVOICELINE_ID in (9943, 9946) and EXCESSAMOUNTINVOICED = 1"));
    assertEquals(1, number("select count(*) from INVOICEHEADER where INVOICEFREQUENCY_ID = 200 and DELTOCUSTOMER_LINK_ID = 9940"));
  }
}
