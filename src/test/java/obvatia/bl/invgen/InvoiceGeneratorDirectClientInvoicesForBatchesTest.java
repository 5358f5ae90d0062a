/*
 * Sets up two batches of one customer, each with a client delivery note. Only the first batch's
 * client has a chargeable label queued. Both batches go to the batch client-invoice generator in
 * one run. The checks then cover the invoice amount, the label's link to its line, the note and
 * batch flags of the invoiced batch, and the untouched state of the other batch.
 */
package obvatia.bl.invgen;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Batch;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The direct client invoices of a residential batch: each client with a delivery note in the
 * batch gets a client invoice (document type 3) of its queued residential labels, priced at the
 * label layout's price; the labels point to the invoice line, the client delivery note is invoiced
 * and the batch is stamped directly invoiced. A batch whose client has nothing to invoice is left
 * out: not stamped, its note not invoiced.
 */
class InvoiceGeneratorDirectClientInvoicesForBatchesTest {

  @Test
  void invoicesClientLabelsOfBatch() throws Exception {
    // Invoice line type 27 is added because the label lines are booked under it.
    exec("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, FACTORYDESCRIPTION, TAXTYPE, INCLUDEINMINIMUMCALC) "
        + "values (27, 27, 'Residential labels', 1, 1)");
    exec("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, EXCHANGERATE, INVOICEAMOUNTDECIMALS) values (9968, 'EUR', 2, 1, 2)");
    // The customer uses currency 9968, with 2 decimals for amounts.
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, COUNTRY_ID, CURRENCY_ID) "
        + "values (99610, 99610, 'Care home', 99610, 'Y', 1, 9968)");
    exec("insert into CLIENT (CLIENT_ID, CLIENTNUMBER, CUSTOMER_ID, NAME) values (9961, 61, 99610, 'Resident')");
    // The client is a private person with a cost centre link.
    exec("insert into CLIENTPRIVATEPERSON (CLIENT_ID, COSTCENTER_LINK_ID) values (9961, 9967)");
    exec("insert into BATCH (BATCH_ID, BATCHNUMBER, CUSTOMER_ID, BUSINESSUNIT_ID, STATUS) values (9962, 962, 99610, 1, 2)");
    // This note links batch 9962 to client 9961, whose labels are queued below.
    exec("insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, CLIENTDELIVERYNOTENUMBER, BATCH_ID, CLIENT_LINK_ID, CUSTOMER_ID, PROCESSBU_ID, "
        + "TYPE, DELIVERYDATE) values (9963, 963, 9962, 9961, 99610, 1, 1, ?)", Date.valueOf("2026-12-01"));
    // The second client, its batch 99612 and its note have no queued label. This batch is the case
    // with nothing to invoice.
    exec("insert into CLIENT (CLIENT_ID, CLIENTNUMBER, CUSTOMER_ID, NAME) values (99611, 71, 99610, 'Resident without labels')");
    exec("insert into BATCH (BATCH_ID, BATCHNUMBER, CUSTOMER_ID, BUSINESSUNIT_ID, STATUS) values (99612, 972, 99610, 1, 2)");
    exec("insert into CLIENTDELIVERYNOTE (CLIENTDELIVERYNOTE_ID, CLIENTDELIVERYNOTENUMBER, BATCH_ID, CLIENT_LINK_ID, CUSTOMER_ID, PROCESSBU_ID, "
        + "TYPE, DELIVERYDATE) values (99613, 973, 99612, 99611, 99610, 1, 1, ?)", Date.valueOf("2026-12-01"));
    exec("insert into LABELLAYOUT (LABELLAYOUT_ID, CODE, LABELTYPE) values (9964, 'NAME', 3)");
    // The layout price 1.5 starts before the label's creation date.
    exec("insert into LABELLAYOUTPRICE (LABELLAYOUTPRICE_ID, PRICE, LABELLAYOUT_ID, STARTDATE) values (9965, 1.5, 9964, ?)",
        Date.valueOf("2026-01-01"));
    // The queued item holds 2 chargeable labels of layout 9964 for client 9961.
    exec("insert into PRINTQUEUERESIDENTIALITEM (PRINTQUEUERESIDENTIALITEM_ID, BUSINESSUNIT_ID, CLIENT_ID, CREATIONDATE, LABELLAYOUT_ID, "
        + "PATCHING, QUANTITY, CHARGEABLE) values (9966, 1, 9961, ?, 9964, 0, 2, 'Y')", Date.valueOf("2026-11-30"));

    InvoiceParametersForDirectInvoiceEUDTO param = new InvoiceParametersForDirectInvoiceEUDTO();
    param.setInvoiceDate(Date.valueOf("2026-12-02"));
    param.setInvoiceBU(new BusinessUnit(1));
    // Both batches are passed in one run, so the checks below show one batch invoiced and the
    // other left out within the same call.
    ServerTestSupport.remote(IInvGenMgr.class).generateInvoices(InvoiceGeneratorDirectClientInvoicesForBatches.class,
        new ArrayList<>(List.of(new Batch(9962), new Batch(99612))), param);

    // 2 labels × 1.5 = 3, on a document type 3 header for client 9961.
    assertEquals(3, number("select sum(IL.AMOUNT) from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IH.DOCUMENTTYPE = 3 and IH.DELTOCUSTOMER_LINK_ID = 99610 and IH.CLIENT_ID = 9961"));
    // The queued item must now point to an existing invoice line.
    assertEquals(1, number("select count(*) from PRINTQUEUERESIDENTIALITEM P, INVOICELINE IL where P.PRINTQUEUERESIDENTIALITEM_ID = 9966 "
        + "and IL.INVOICELINE_ID = P.INVOICELINE_ID"));
    assertEquals(1, number("select count(*) from CLIENTDELIVERYNOTE where CLIENTDELIVERYNOTE_ID = 9963 and INVOICED = 'Y'"));
    // Only the invoiced batch gets a direct-invoice timestamp.
    assertEquals(1, number("select count(*) from BATCH where BATCH_ID = 9962 and DIRECTINVOICETIMESTAMP is not null"));
    // The batch with nothing to invoice keeps a null timestamp, and its note stays 'N'.
    assertEquals(1, number("select count(*) from BATCH where BATCH_ID = 99612 and DIRECTINVOICETIMESTAMP is null"));
    assertEquals(1, number("select count(*) from CLIENTDELIVERYNOTE where CLIENTDELIVERYNOTE_ID = 99613 and INVOICED = 'N'"));
  }
}
