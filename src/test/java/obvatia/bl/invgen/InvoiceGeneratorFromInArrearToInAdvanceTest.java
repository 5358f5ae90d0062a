/*
 * Seeds one customer's in-arrear invoice (invoice type 2) with a single line of 20 at 2 (amount
 * 40). It then runs the in-arrear-to-in-advance generator on that invoice header through the
 * remote manager. The test checks the correction invoice (type 6) that points back to it, the
 * negated total of that invoice's lines, and the CREDITED flag of the original.
 */
package obvatia.bl.invgen;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Moving a customer from in-arrear to in-advance invoicing credits the in-arrear invoice: a
 * correction invoice (type 6) of the customer with each line negated is written, and the original
 * invoice is marked credited.
 */
class InvoiceGeneratorFromInArrearToInAdvanceTest {

  @Test
  void creditsInArrearInvoice() throws Exception {
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE) values (9920, 9920, 'Arrear customer', 9920, 'Y')");
    // The invoice to credit is number 921, covers November, has invoice type 2 and is not yet
    // credited (CREDITED 0); its pay amount of 40 matches its one line.
    exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, STARTDATE, ENDDATE, DOCUMENTTYPE, INVOICETYPE, "
        + "DELTOCUSTOMER_LINK_ID, BILLTOCUSTOMER_LINK_ID, INVOICEBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, CREDITED, PAYTHISAMOUNT) "
        + "values (9921, 921, ?, ?, ?, 1, 2, 9920, 9920, 1, 1, 0, 40)", Date.valueOf("2026-11-30"), Date.valueOf("2026-11-01"),
        Date.valueOf("2026-11-30"));
    exec("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, LINENUMBER, INVOICELINETYPE_ID, BILLEDQTY, PRICE, AMOUNT) "
        + "values (9922, 9921, 1, 1, 20, 2, 40)");

    InvoiceParametersForGlobalUseDTO param = new InvoiceParametersForGlobalUseDTO();
    param.setInvoiceDate(Date.valueOf("2026-12-01"));
    // The generator is handed the invoice header itself rather than the customer, and the
    // parameters carry only the invoice date.
    ServerTestSupport.remote(IInvGenMgr.class).generateInvoices(InvoiceGeneratorFromInArrearToInAdvance.class,
        List.of(new InvoiceHeader(9921)), param);

    assertEquals(1, number("select count(*) from INVOICEHEADER where PARENTINVOICEHEADER_ID = 9921 and INVOICETYPE = 6 "
        + "and DELTOCUSTOMER_LINK_ID = 9920"));
    // The credit negates the one line, 20 × 2 = 40, so the lines of every invoice whose parent is
    // 9921 sum to -40.
    assertEquals(-40, number("select sum(IL.AMOUNT) from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IH.PARENTINVOICEHEADER_ID = 9921"));
    // The original's CREDITED flag goes from 0 to 1.
    assertEquals(1, number("select CREDITED from INVOICEHEADER where INVOICEHEADER_ID = 9921"));
  }
}
