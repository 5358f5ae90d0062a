/*
 * Sets up one customer product line, its price, and two packing notes with delivered quantities.
 * It loads the notes and passes them twice to the EU delivery-note generator, with one invoice for
 * all. It then checks that there is one header, the total amount, and both notes marked invoiced.
 */
package obvatia.bl.invgen;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.delivery.IPDPackingNote;

import java.sql.Date;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * A direct EU invoice from delivery notes: the delivered quantities of the customer's product
 * line on two notes (a customer without cost centres) are invoiced as wash at the line's wash price
 * of the delivery week on one invoice, and the notes are marked invoiced, so a second run on the same
 * notes makes no second invoice.
 */
class InvoiceGeneratorDeliveryNoteEUTest {

  @Test
  void invoicesDeliveredWashOnce() throws Exception {
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE) values (9930, 9930, 'Direct customer', 9930, 'Y')");
    exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9931, 'SHEET', 1)");
    exec("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, BILLINGMETHOD, DATEACTIVE) "
        + "values (9932, 9930, 9931, 1, ?)", Date.valueOf("2026-01-01"));
    exec("insert into CUSTOMERPRICE (CUSTOMERPRICE_ID, PRICETYPE, PARENT_ID, CUSTOMER_ID, PRICE, STARTDATE) values (9935, 1, 9932, 9930, 2, ?)",
        Date.valueOf("2026-01-01"));
    ArrayList<PackingNote> notes = new ArrayList<>();
    // Each note id also derives its note number (id + 90000) and its line id (id + 1).
    for (long id : new long[] { 9933, 9936 }) {
      exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, STATUS_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, "
          + "DELIVERYDATE, INVOICESTATUS) values (?, ?, 9930, 3, 1, 1, ?, 0)", id, id + 90000, Date.valueOf("2026-12-01"));
      // The first note delivered 10 pieces and the second delivered 5.
      exec("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, DELIVEREDAMOUNT) values (?, ?, 9931, ?)", id + 1, id,
          id == 9933 ? 10 : 5);
      // Each note is loaded from the database inside a transaction, so the generator receives
      // notes with their stored fields.
      notes.add(ServerTestSupport.inTransaction(() -> {
        PackingNote pn = new PackingNote(id);
        ServerTestSupport.bean(IPDPackingNote.class).loadInfo(pn);
        return pn;
      }));
    }
    InvoiceParametersForDirectInvoiceEUDTO param = new InvoiceParametersForDirectInvoiceEUDTO();
    param.setInvoiceDate(Date.valueOf("2026-12-02"));
    param.setInvoiceBU(new BusinessUnit(1));
    param.setDeliveryNotes(notes);
    // With this flag both notes go onto a single invoice, not one invoice per note.
    param.setOneInvoiceForAll(true);
    IInvGenMgr invGen = ServerTestSupport.remote(IInvGenMgr.class);
    invGen.generateInvoices(InvoiceGeneratorDeliveryNoteEU.class, notes, param);
    // The second run gets the same note list and parameters. It must find the notes already
    // invoiced.
    invGen.generateInvoices(InvoiceGeneratorDeliveryNoteEU.class, notes, param);

    // A single header after both runs shows that the second run added nothing.
    assertEquals(1, number("select count(*) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 9930"));
    // (10 + 5) pieces × price 2 = 30.
    assertEquals(30, number("select sum(IL.AMOUNT) from INVOICELINE IL, INVOICEHEADER IH where IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
        + "and IH.DELTOCUSTOMER_LINK_ID = 9930"));
    // Both notes must carry invoice status 1 and a link to the header.
    assertEquals(2, number("select count(*) from PACKINGNOTE where CUSTOMER_ID = 9930 and INVOICESTATUS = 1 and INVOICEHEADER_ID is not null"));
  }
}
