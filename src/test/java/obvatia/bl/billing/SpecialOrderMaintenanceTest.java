package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.delivery.PackingNote;

import org.junit.jupiter.api.Test;

/**
 * BI8, as the client starts it through BillingMgr: the status of a special order's packing note is
 * set to the packing-note status of the code given (30 printed).
 */
class SpecialOrderMaintenanceTest {

  @Test
  void setsStatusOfSpecialOrder() throws Exception {
    exec("insert into PACKINGNOTE (PACKINGNOTE_ID, STATUS_ID) values (9961, 1)");
    PackingNote packingNote = new PackingNote(9961);

    ServerTestSupport.remote(IBillingMgr.class).updateSpecialOrderStatus(packingNote, "30");

    assertEquals(3, number("select STATUS_ID from PACKINGNOTE where PACKINGNOTE_ID = 9961"));
  }
}
