package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.WorkOrder;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The direct EU invoice from delivery notes reads its notes by id, without the trade notes (the
 * notes of a sales order), which the sales lines invoice instead.
 */
class InvoiceParametersForCustomerDTOTest {

  @Test
  void tradeNotesAreLeftOutOfTheNoteIds() {
    PackingNote plain = new PackingNote(11);
    PackingNote trade = new PackingNote(12);
    trade.setSalesNote(new WorkOrder(5));
    PackingNote other = new PackingNote(13);
    InvoiceParametersForCustomerDTO params = new InvoiceParametersForCustomerDTO();
    params.setDeliveryNotes(new ArrayList<>(Arrays.asList(plain, trade, other)));
    // Note 12 carries a sales note, so it is a trade note and is dropped; the remaining ids keep
    // their list order and are joined by a comma with no spaces.
    assertEquals("11,13", params.getDeliveryNotesExcludingTrade());

    params.setDeliveryNotes(new ArrayList<>(Arrays.asList(trade)));
    // When every note is a trade note, the id list is "-1", never an empty string.
    assertEquals("-1", params.getDeliveryNotesExcludingTrade());
  }
}
