package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Customer;
import obvatia.dal.delivery.IPDConsignmentNote;

import org.junit.jupiter.api.Test;

/** DE6: consignment notes are created numbered and new, found per customer and date, and cancelled. */
class ConsignmentNoteProcessingTest {

  @Test
  void aCreatedNoteIsNumberedNewAndLeavesTheListsWhenCancelled() throws Exception {
    ConsignmentNoteProcessing processing = ServerTestSupport.bean(ConsignmentNoteProcessing.class);
    IPDConsignmentNote pd = ServerTestSupport.bean(IPDConsignmentNote.class);
    ServerTestSupport.inTransaction(() -> {
      Date day = Date.valueOf("2026-03-02");
      ConsignmentNote note = new ConsignmentNote();
      note.setCustomer(new Customer(41));
      note.setDeliveryDate(day);
      note.setRemark("Urgent ward 3");
      processing.createAndGetConsignmentNote(note);
      assertTrue(note.getNoteNumber() > 0);
      assertEquals("10", note.getStatus().getCode());

      assertEquals(1, pd.getConsignmentNotesForCustomerAndDate(day, 41, "urgent", null, null).size());
      assertEquals(0, pd.getConsignmentNotesForCustomerAndDate(day, 41, null, null, "ward").size());

      pd.cancelConsignmentNote(note.getID());
      assertEquals(0, pd.getConsignmentNotesForCustomerAndDate(day, 41).size());
      return null;
    });
  }
}
