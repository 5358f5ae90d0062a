package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Debtor;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

import java.sql.Date;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * The special-order maintenance, as the client starts it through BillingMgr: a special order gets an invoice numbered in the
 * session's business unit (the customer has no activity that names one), of invoice frequency 0 (as
 * the Docuware export reads it, ExportInvoicesToRotaformTest), with its
 * lines numbered in order and a packing note (default transport article) whose lines merge the
 * invoice lines of one article; the status of a special order's packing note is set to the
 * packing-note status of the code given (30 printed).
 */
class SpecialOrderMaintenanceTest {

  @Test
  void setsStatusOfSpecialOrder() throws Exception {
    exec("insert into PACKINGNOTE (PACKINGNOTE_ID, STATUS_ID) values (9961, 1)");
    PackingNote packingNote = new PackingNote(9961);

    ServerTestSupport.remote(IBillingMgr.class).updateSpecialOrderStatus(packingNote, "30");

    // Code 30 gives the packing note STATUS_ID 3, as the test data has it.
    assertEquals(3, number("select STATUS_ID from PACKINGNOTE where PACKINGNOTE_ID = 9961"));
  }

  @Test
  void createsInvoiceAndPackingNoteOfSpecialOrder() throws Exception {
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE) values (9980, 9980, 'Special customer', 9980, 'Y')");
    exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (9980, 9980, 1)");
    exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DELIVERYPOINT_ID) values (9980, 9980, 1, 9980)");
    // USEASDEFAULT 'Y' makes CAGE the transport article the new packing note takes.
    exec("insert into TRANSPORTARTICLE (TRANSPORTARTICLE_ID, CODE, USEASDEFAULT) values (9981, 'CAGE', 'Y')");
    exec("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9982, 'APRON', 1)");
    Date day = Date.valueOf("2026-12-08");
    InvoiceHeader ih = new InvoiceHeader();
    ih.setCustomer(new Customer(9980));
    ih.setDebtor(new Debtor(9980));
    ih.setInvoiceDate(day);
    ArrayList<InvoiceLine> lines = new ArrayList<>();
    // Two lines of the same product, size and finishing method, with quantities 3 and 2, so the
    // packing note can merge them.
    for (int qty : new int[] { 3, 2 }) {
      InvoiceLineProduct line = new InvoiceLineProduct();
      // the product as the client has it
      line.setProduct(new Product(9982));
      line.getProduct().setPackingSequence(1);
      line.setSizeDefinition(new SizeDefinition(9983));
      line.setFinishingMethod(new FinishingMethod(9984));
      line.setInvoiceLineType(new InvoiceLineType(5));
      line.getInvoiceLineType().setType(5);
      line.setDeliveredQty(qty);
      line.setBilledQty(qty);
      line.setPrice(4);
      lines.add(line);
    }
    ih.setInvoiceLines(lines);
    PackingNote note = new PackingNote();
    note.setDeliveryDate(day);
    note.setInvoiceHeaderShortCut(ih);

    PackingNote made = ServerTestSupport.remote(IBillingMgr.class).createSpecialOrder(note, false, false);

    long invoiceID = number("select INVOICEHEADER_ID from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 9980");
    assertTrue(number("select INVOICENUMBER from INVOICEHEADER where INVOICEHEADER_ID = ?", invoiceID) > 0);
    // Frequency 0 is the value the class comment names for the Docuware export.
    assertEquals(0, number("select INVOICEFREQUENCY_ID from INVOICEHEADER where INVOICEHEADER_ID = ?", invoiceID));
    // Lines numbered 1 and 2 in order sum to 3.
    assertEquals(3, number("select sum(LINENUMBER) from INVOICELINE where INVOICEHEADER_ID = ?", invoiceID));
    assertEquals(9981, number("select TRANSPORTARTICLE_ID from PACKINGNOTE where PACKINGNOTE_ID = ?", made.getID()));
    // The merged line holds 3 + 2 = 5.
    assertEquals(5, number("select sum(VARIATIONAMOUNT) from PACKINGNOTELINE where PACKINGNOTE_ID = ?", made.getID()));
    // Both invoice lines share one article, so a single packing-note line is left.
    assertEquals(1, number("select count(*) from PACKINGNOTELINE where PACKINGNOTE_ID = ?", made.getID()));
  }
}
