/*
 * Makes a consignment note through the remote DeliveryMgr, attaches a packing note to it and
 * checks the numbering, the statuses and the put-up type. A second test works on the
 * consignment-note bean directly in one transaction and checks the customer-and-date search before
 * and after a cancellation.
 */
package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.dal.delivery.IPDConsignmentNote;
import obvatia.dto.product.DTOProductForConsNote;

import org.junit.jupiter.api.Test;

/**
 * A consignment note made through DeliveryMgr is numbered and new; a packing note added to it gets a line per product
 * with the plant's put-up type, the consignment note is completed and lists its packing note; a cancelled note leaves the lists.
 */
class ConsignmentNoteProcessingTest {

  @Test
  void aPackingNoteAddedToAConsignmentNoteIsListedWithIt() throws Exception {
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9551, 9551, 'Consignee')");
    ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9552, 'SHEET')");
    // Put-up type 3 for product 9552 on plant 1 is the value that the packing-note line must
    // carry.
    ServerTestSupport.exec("insert into PLANTPRODUCTSETTINGS (PLANT_ID, PRODUCT_ID, PUTUPTYPE) values (1, 9552, 3)");
    ServerTestSupport.exec("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE) values (9554, 9551, 'DP')");
    IDeliveryMgr mgr = ServerTestSupport.remote(IDeliveryMgr.class);

    ConsignmentNote note = new ConsignmentNote();
    note.setCustomer(new Customer(9551));
    note.setDeliveryDate(Date.valueOf("2026-03-02"));
    note.setRemark("Urgent ward 3");
    // The returned note replaces the local one because only it carries the assigned id, number and
    // status.
    note = mgr.createAndGetConsignmentNote(note);
    assertTrue(note.getNoteNumber() > 0);
    // Status code "10" is a newly made note.
    assertEquals("10", note.getStatus().getCode());

    DTOProductForConsNote product = new DTOProductForConsNote();
    product.setID(9552);
    product.setDeliveredQty(5);
    product.setDeliveredCogQty(2);
    // Delivered 5 plus cog 2 are expected on the line as a DELIVEREDAMOUNT of 7.
    mgr.addPackingNoteForConsignmentNote(note, null, new DistributionPoint(9553), 9554, List.of(product));

    List<PackingNote> linked = mgr.getPackingNotesLinkedToConsignmentNote(note.getID());
    assertEquals(1, linked.size());
    assertEquals(1, ServerTestSupport.number("select count(*) from PACKINGNOTELINE where PACKINGNOTE_ID = ? and PRODUCT_ID = 9552"
        + " and DELIVEREDAMOUNT = 7 and PUTUPTYPE = 3", linked.get(0).getID()));
    // The note's STATUS_ID of 5 is the completed state after the packing note was added.
    assertEquals(5, ServerTestSupport.number("select STATUS_ID from CONSIGNMENTNOTE where CONSIGNMENTNOTE_ID = ?", note.getID()));
  }

  @Test
  void aCancelledNoteLeavesTheListsOfTheCustomer() throws Exception {
    // The bean is used directly, so create, search and cancel all run inside the one transaction
    // below.
    IPDConsignmentNote pd = ServerTestSupport.bean(IPDConsignmentNote.class);
    ServerTestSupport.inTransaction(() -> {
      Date day = Date.valueOf("2026-03-02");
      ConsignmentNote note = new ConsignmentNote();
      note.setCustomer(new Customer(41));
      note.setDeliveryDate(day);
      note.setRemark("Urgent ward 3");
      pd.create(note);

      // The lower-case "urgent" in the third argument matches the remark "Urgent ward 3", while
      // "ward" in the fifth argument matches nothing.
      assertEquals(1, pd.getConsignmentNotesForCustomerAndDate(day, 41, "urgent", null, null).size());
      assertEquals(0, pd.getConsignmentNotesForCustomerAndDate(day, 41, null, null, "ward").size());

      pd.cancelConsignmentNote(note.getID());
      // After the cancellation, the two-argument overload finds no note for customer 41 on that
      // day.
      assertEquals(0, pd.getConsignmentNotesForCustomerAndDate(day, 41).size());
      return null;
    });
  }
}
