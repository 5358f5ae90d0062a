/*
 * Calls ScanProcedures.processOutScanOnDeliveryNote directly inside one server transaction. A
 * first out-scan for the garment's own customer 5 succeeds, and a second for customer 6 must
 * throw. The rows read afterwards then show a single delivery recorded.
 */
package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;

import obvatia.ServerTestSupport;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;

import org.junit.jupiter.api.Test;

/**
 * Packing (in/out scanning and the Packing Assistant): out-scanning a garment on a delivery note records the delivery on it,
 * writes an out-scan and raises the delivered amount of the note line; another customer's garment is refused.
 */
class OutScanOnDeliveryNoteTest {

  @Test
  void anOutScanRecordsTheDeliveryAndCountsTheLine() throws Exception {
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, CUSTOMER_ID, POOLITEM) values (9301, 'G9301', 5, 0)");
    ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, DELIVERYDATE) values (9310, 93100, current_date)");
    ServerTestSupport.exec("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT) values (9311, 9310, 10, 4, 0)");
    // assertThrows catches the refused call, so the lambda returns normally and the first scan's
    // changes are what the queries after it see.
    ServerTestSupport.inTransaction(() -> {
      ScanProcedures procedures = ServerTestSupport.bean(ScanProcedures.class);
      // The loaded line gets a PackingNote object carrying only ID 9310 before it is passed on.
      PackingNoteLine line = procedures.genericLoad(9311, PackingNoteLine.class);
      line.setPackingNote(new PackingNote(9310));
      ArrayList<Object> scanned = new ArrayList<>();
      // Customer 5 matches the garment's CUSTOMER_ID; the scanned list receives its primary ID.
      procedures.processOutScanOnDeliveryNote(9301, scanned, true, 5, line, false, 0, true, null, null, null, null, 9310, true, false);
      assertEquals("G9301", scanned.get(0));
      assertThrows(Exception.class,
          () -> procedures.processOutScanOnDeliveryNote(9301, null, true, 6, line, false, 0, true, null, null, null, null, 9310, true, false));
      return null;
    });
    // 9310 is the value passed to the procedure, not the note's NOTENUMBER 93100.
    assertEquals(9310, ServerTestSupport.number("select LASTDELIVERYNOTENUMBER from UNIQUEITEM where UNIQUEITEM_ID = 9301"));
    assertEquals(5, ServerTestSupport.number("select LASTCUSTOMER_ID from UNIQUEITEM where UNIQUEITEM_ID = 9301"));
    // From 0 to 1: the refused second scan did not count.
    assertEquals(1, ServerTestSupport.number("select DELIVEREDAMOUNT from PACKINGNOTELINE where PACKINGNOTELINE_ID = 9311"));
    assertEquals(1, ServerTestSupport.number("select count(*) from SCAN where UNIQUEITEMLINK_ID = 9301 and TRANSACTIONTYPE_ID = 2"));
  }
}
