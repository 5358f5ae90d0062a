/*
 * Seeds one packing note with one line and exercises the note and line data beans in one
 * transaction. It covers the scan lookup by note number, whether the note is still empty, the sum
 * to deliver, and adding delivered quantities to the line before reading it back.
 */
package obvatia.dal.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.dto.pa.PAPackingNScanResponseDTO;

import org.junit.jupiter.api.Test;

/** The delivery-note queries that the Packing Assistant rests on: scanning a note, its emptiness and delivered quantities. */
class PackingNoteQueriesTest {

  @Test
  void aScannedNoteShowsItsStatusAndItsLinesTakeDeliveredQuantities() throws Exception {
    IPDPackingNote pdNote = ServerTestSupport.bean(IPDPackingNote.class);
    IPDPackingNoteLine pdLine = ServerTestSupport.bean(IPDPackingNoteLine.class);
    // STATUS_ID 2, note number 55001 and plant department 1 are the values the scan must report.
    ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, PLANTDEPARTMENT_ID, DELIVERYDATE) values (801, 55001, 2, 1, current_date)");
    ServerTestSupport.exec("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT, DELIVEREDCOGQTY)"
        + " values (802, 801, 10, 12, 0, 0)");
    ServerTestSupport.inTransaction(() -> {
      PAPackingNScanResponseDTO scanned = pdNote.getPackingNoteInfoForScanPA("55001");
      // The scan reports status "20" for a row stored with STATUS_ID 2, so the stored id is not
      // returned as is.
      assertEquals("20", scanned.getStatus());
      assertEquals(1, scanned.getPlantDepartmentID());
      assertNull(pdNote.getPackingNoteInfoForScanPA("55999"));
      // A number that is not numeric also gives null rather than an error.
      assertNull(pdNote.getPackingNoteInfoForScanPA("C-0042"));

      // The note counts as empty while every delivered amount is still 0, although 12 are to be
      // delivered.
      assertTrue(pdLine.isPackingNoteEmpty(801));
      assertEquals(12, pdLine.getSumOfToBeDeliveredAmountForPackingNoteID(801));
      assertFalse(pdLine.isPNLForCog(802));
      pdLine.updateDeliveredQty(true, 5, 802, false);
      pdLine.updateDeliveredQty(true, 3, 802, true);
      assertFalse(pdLine.isPackingNoteEmpty(801));
      assertEquals(8, pdLine.getPackingNoteLineForBPA(801, 10, 0, 0).getDeliveredAmount());
      // Product 11 has no line on note 801, so the lookup gives 0.
      assertEquals(0, pdLine.getPackingNoteLine(801, 11, 0, 0));
      return null;
    });
  }
}
